package com.android.incallui.util;

import android.content.Context;
import android.telecom.CallAudioState;
import android.text.TextUtils;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.R;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;

/**
 * Static helpers that record one UI action to up to three sinks: AppLogging (feature codes),
 * InCallUIAppLogging (screen code plus English label) and SALogging (screen id plus a label from
 * string resources). Each sink is optional per method, so the set of calls in a method decides
 * which logs see the event.
 */
public class VoiceCallAppLogging {

    /**
     * Every member is static; an instance carries no state.
     */
    public VoiceCallAppLogging() {
    }

    public static Context getContext() {
        // Uses the application context, so static callers need no Activity and hold no reference
        // to a screen. InCallApp.getInstance() must already be set when any method here runs.
        return InCallApp.getInstance().getApplicationContext();
    }

    public static String getString(int resource) {
        // Resolves against the current locale, so every SA label built from a resource follows the
        // device language, and translating a resource changes the logged text.
        return getContext().getString(resource);
    }

    public static void isCoverClosed(boolean isCoverClosed) {
        if (isCoverClosed) {
            SALogging.sendSAEventLog(SALogging.getScreenId(0),
                    getString(R.string.Close_cover));
        } else {
            // Every cover type other than 1 maps to screen id 8, including 7, which the decline
            // path logs under OIVO.
            SALogging.sendSAEventLog(SALogging.getScreenId(AccessoryEventHandler.getInstance()
                    .getCoverType() == 1 ? 6
                            : 8), 
                    getString(R.string.Open_cover));
        }
    }

    // -------------------------------------- VoiceCall Full-Screen Screen
    // --------------------------------------

    /**
     * Add call button is selected on full-screen screen.
     */
    public static void fullScreen_addCall(Call call) {

        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VOCB",
                "ADDC");
        InCallUIAppLogging.insertLog(getContext(), "DVOB",
                "Add call");
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                getString(R.string.Add_call));

    }

    /**
     * Mute button is selected on full-screen screen.
     */
    public static void fullScreen_mute(Call call) {
        // The labels log the opposite of the state read here. This only matches the user's action
        // if it runs before the mute change is applied; called afterwards, every label flips.
        boolean isMuted = AudioModeProvider.getInstance().getMute();

        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VOCB",
                "MUTE");
        InCallUIAppLogging.insertLog(getContext(), "DVOB",
                isMuted ? "Mute off" : "Mute on");
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                isMuted ? getString(R.string.Mute_Off) : getString(R.string.Mute_On));
    }

    /**
     * Dialpad button is selected on full-screen screen.
     */
    public static void fullScreen_dialpad(Call call) {
        boolean isDialpadVisible = InCallPresenter.getInstance().isDialpadVisible();

        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VOCB",
                "VOKP");
        // A null call falls to the DVOB branch instead of throwing. Only a dialing call logs under
        // OVOB.
        if (call != null && Call.State.isDialing(call.getState())) {
            InCallUIAppLogging.insertLog(getContext(), "OVOB",
                    isDialpadVisible ? "Keypad hide"
                            : "Keypad show");
        } else {
            InCallUIAppLogging.insertLog(getContext(), "DVOB",
                    isDialpadVisible ? "Keypad hide"
                            : "Keypad show");
        }
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                isDialpadVisible ? getString(R.string.Keypad_Hide) : getString(R.string.Keypad_Show));
    }

    /**
     * End button is selected on full-screen screen.
     */
    public static void fullScreen_endCall(Call call) {
        SALogging.sendSAEventLog(SALogging.getScreenId(call, 0),
                getString(R.string.End_call));
    }

    /**
     * Speaker button is selected on full-screen screen.
     */
    public static void fullScreen_speaker(Call call) {
        // Any route other than speaker, including Bluetooth or wired, counts as off, so the press
        // logs "Speaker on".
        boolean isSpeakerOn = AudioModeProvider.getInstance().getAudioMode()
                == CallAudioState.ROUTE_SPEAKER;

        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VOCB",
                "SPKR");
        if (call != null && Call.State.isDialing(call.getState())) {
            InCallUIAppLogging.insertLog(getContext(), "OVOB",
                    isSpeakerOn ? "Speaker off"
                            : "Speaker on");
        } else {
            InCallUIAppLogging.insertLog(getContext(), "DVOB",
                    isSpeakerOn ? "Speaker off"
                            : "Speaker on");
        }
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                isSpeakerOn ? getString(R.string.Speaker_Off) : getString(R.string.Speaker_On));
    }

    /**
     * BT button is selected on full-screen screen.
     */
    public static void fullScreen_bluetooth(Call call) {
        // Compares the whole route to ROUTE_BLUETOOTH, so any other route logs "Bluetooth on".
        boolean isBTOn = AudioModeProvider.getInstance().getAudioMode()
                == CallAudioState.ROUTE_BLUETOOTH;
        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VOCB",
                "BLTH");
        if (call != null && Call.State.isDialing(call.getState())) {
            InCallUIAppLogging.insertLog(getContext(), "OVOB",
                    isBTOn ? "Bluetooth off"
                            : "Bluetooth on");
        } else {
            InCallUIAppLogging.insertLog(getContext(), "DVOB",
                    isBTOn ? "Bluetooth off"
                            : "Bluetooth on");
        }
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                isBTOn ? getString(R.string.BT_Off) : getString(R.string.BT_On));
    }

    /**
     * Hold button is selected on full-screen screen.
     */
    public static void fullScreen_holdCall(Call call) {
        // The call must be non-null; unlike the dialpad, speaker and Bluetooth methods, there is
        // no null guard. Only state 8 takes the "Resume" label, and every other state logs "Hold".
        boolean isOnHold = call.getState() == Call.State.ONHOLD;

        // This action writes no AppLogging entry, only the two label logs.
        InCallUIAppLogging.insertLog(getContext(), "DVOB",
                isOnHold ? "Resume"
                        : "Hold");
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                isOnHold ? getString(R.string.Hold_Off_Resume_call)
                        : getString(R.string.Hold_On));
    }

    /**
     * Resume button is selected on full-screen screen.
     */
    public static void fullScreen_resumeCall(Call call) {

        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VOCB",
                "VOCR");
        InCallUIAppLogging.insertLog(getContext(), "DVOB",
                "Resume");
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                getString(R.string.Hold_Off_Resume_call));
    }

    /**
     * Extra Volume button is selected on full-screen screen.
     */
    public static void fullScreen_extraVolume(Call call) {
        // As with mute, the label is the inverse of the value read here, so this must run before
        // the toggle takes effect.
        boolean isOn = SoundEffect.isExtraVolOn();

        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VOCB",
                "EXVL");
        InCallUIAppLogging.insertLog(getContext(), "DVOB",
                isOn ? "Extra volume off"
                        : "Extra volume on");
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                isOn ? getString(R.string.Extra_volume_Off) : getString(R.string.Extra_volume_On));
    }

    /**
     * Record button is selected on full-screen screen.
     */
    public static void fullScreen_record(Call call, PhoneVoiceRecorderManager pvrManger) {
        // Both pvrManger and call must be non-null; neither is checked before use.
        boolean isRecOn = pvrManger.isRecording();

        // Uses the two-argument AppLogging form without the VOCB group that the other full-screen
        // buttons pass.
        AppLogging.insertLog(getContext(), "com.android.incallui",
                "RECG");
        if (Call.State.isDialing(call.getState())) {
            InCallUIAppLogging.insertLog(getContext(), "OVOB",
                    isRecOn ? "Record off"
                            : "Record on");
        } else {
            InCallUIAppLogging.insertLog(getContext(), "DVOB",
                    isRecOn ? "Record off"
                            : "Record on");
        }
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                isRecOn ? getString(R.string.Record_Off) : getString(R.string.Record_On));
    }

    /**
     * Emergency Call button is selected on full-screen screen.
     */
    public static void fullScreen_emergencyCall() {

        SALogging.sendSAEventLog(SALogging.getScreenId(0),
                getString(R.string.Emergency_call));

    }

    /**
     * View Contact button is selected on full-screen screen.
     */
    public static void fullScreen_viewContact(Call call) {

        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                getString(R.string.Contact_View));
    }

    /**
     * Add To Contact button is selected on full-screen screen.
     */
    public static void fullScreen_addToContact(Call call) {

        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                getString(R.string.Contact_Add_to));
    }

    /**
     * Call type button is selected on full-screen screen.
     */
    public static void fullScreen_callType(Call call) {

        // Same VOCS code as fullScreen_upgradeVT, so AppLogging cannot tell these two presses
        // apart; only the SA label differs.
        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VOCB",
                "VOCS");
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                getString(R.string.Call_type));
    }

    /**
     * Upgrade VT button is selected on full-screen screen.
     */
    public static void fullScreen_upgradeVT(Call call) {

        // Shares VOCS with fullScreen_callType; see there.
        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VOCB",
                "VOCS");
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                getString(R.string.Video_call_upgrade));
    }

    /**
     * Send Message button is selected on full-screen screen.
     */
    public static void fullScreen_sendMessage(Call call) {

        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                getString(R.string.Send_message));
    }

    /**
     * Camera button is selected on full-screen screen.
     */
    public static void fullScreen_camera(Call call) {

        InCallUIAppLogging.insertLog(getContext(), "DVOB",
                "Twoway video call");
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                getString(R.string.Camera));
    }

    /**
     * Oneway Call button is selected on full-screen screen.
     */
    public static void fullScreen_oneWay(Call call) {

        InCallUIAppLogging.insertLog(getContext(), "DVOB",
                "Oneway video call");
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 0),
                getString(R.string.Oneway_camera));
    }

    public static void fullScreen_ivrButtonPage() {

        SALogging.sendSAEventLog(SALogging.getScreenId(0),
                getString(R.string.Ivr_screen));

    }

    public static void fullScreen_ivrListPage() {

        SALogging.sendSAEventLog(SALogging.getScreenId(0),
                getString(R.string.Ivr_screen_list));

    }

    public static void fullScreen_ivrSelectMenu(String menuName) {

        // menuName goes out as the event detail as given, with no empty or null check here.
        SALogging.sendSAEventLog(SALogging.getScreenId(0),
                getString(R.string.Ivr_screen_menu_select), menuName);

    }

    public static void fullScreen_ivrSelectFinal() {

        SALogging.sendSAEventLog(SALogging.getScreenId(0),
                getString(R.string.Ivr_screen_menu_select_final));

    }

    // ------------------------------------- VoiceCall Popup-Call Screen
    // -------------------------------------

    /**
     * Popup Call : End Call button is selected on the popup call alert view.
     */
    public static void popupCall_EndCall(Call call) {
        SALogging.sendSAEventLog(SALogging.getScreenId(call, 1),
                getString(R.string.End_call));
    }

    /**
     * Popup Call : Voice Call button is selected on the popup call alert view.
     */
    public static void popupCall_MakeVoiceCall() {
        // The call is looked up rather than passed in; with no call to display, nothing is logged.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call != null) {
            SALogging.sendSAEventLog(
                    SALogging.getScreenId(call, 1),
                    getString(R.string.Make_Voice_call));
        }
    }

    /**
     * Popup Call : Video Call button is selected on the popup call alert view.
     */
    public static void popupCall_MakeVideoCall() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call != null) {
            SALogging.sendSAEventLog(
                    SALogging.getScreenId(call, 1),
                    getString(R.string.Make_Video_call));
        }
    }

    /**
     * Popup Call : Speaker button is selected on the popup call alert view.
     */
    public static void popupCall_Speaker(Call call, boolean isSpeakerOn) {
        // Unlike the full-screen buttons, this always uses the Speaker_On label and carries the
        // state as a value: 1 when isSpeakerOn is true, otherwise 0. The caller decides whether
        // that is the state before or after the press.
        SALogging.sendSAEventLog(SALogging.getScreenId(call, 1),
                getString(R.string.Speaker_On), isSpeakerOn ? 1L : 0L);
    }

    /**
     * Popup Call : Mute button is selected on the popup call alert view.
     */
    public static void popupCall_Mute(Call call, boolean isMuted) {
        // Same convention as popupCall_Speaker: a fixed Mute_On label with 1 or 0 for isMuted.
        SALogging.sendSAEventLog(SALogging.getScreenId(call, 1),
                getString(R.string.Mute_On), isMuted ? 1L : 0L);
    }

    /**
     * Popup Call : Send Message button is selected on the popup call alert view.
     */
    public static void popupCall_SendMessage() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            SALogging.sendSAEventLog(
                    SALogging.getScreenId(call, 1),
                    getString(R.string.Send_message));
        }
    }

    /**
     * Popup Call : Resume button is selected on the popup call alert view.
     */
    public static void popupDuringCall_Resume(Call call) {

        SALogging.sendSAEventLog(SALogging.getScreenId(call, 1),
                getString(R.string.Hold_Off_Resume_call));
    }

    /**
     * Hide Call Popup By Swipe Left button is selected on the popup call alert view.
     */
    public static void popupDuringCall_HideCallPopupBySwipeLeft() {
        // No event is sent if no call is available to display.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            SALogging.sendSAEventLog(
                    SALogging.getScreenId(call, 1),
                    getString(R.string.Hide_call_popup_by_swipe_left));
        }
    }

    // -------------------------------------
    // VoiceCall Incoming Call Slide To Tap Screen
    // --------------------------------------

    /**
     * Cover is closed while the popup call is shown.
     */
    public static void popupIncomingCall_coverClosed() {
        // Uses the screen-only getScreenId overload with 1, the id the call-popup paths use. The
        // full-screen cover event in isCoverClosed uses 0 instead.
        SALogging.sendSAEventLog(SALogging.getScreenId(1),
                getString(R.string.Close_cover));
    }

    /**
     * Answer voice call by slide on the cover call view.
     */
    public static void coverCall_answerVoiceCallBySlide() {
        // Only cover types 1 and 8 write an InCallUI entry. Any other type still sends the SA
        // event below, under screen id 8.
        if (AccessoryEventHandler.getInstance().getCoverType() == 1) {
            InCallUIAppLogging.insertLog(getContext(), "SIVO",
                    "Answer voice");
        } else if (AccessoryEventHandler.getInstance().getCoverType() == 
                8) {
            InCallUIAppLogging.insertLog(getContext(), "OIVO",
                    "Answer voice");
        } 
        SALogging.sendSAEventLog(SALogging.getScreenId(AccessoryEventHandler.getInstance()
                .getCoverType() == 1 ? 6
                        : 8), 
                        getString(R.string.Answer_Voice_by_slide));
    }

    /**
     * Decline call by slide on the cover call view.
     */
    public static void coverCall_declineVoiceCallBySlide() {
        AppLogging.insertLog(getContext(), "com.android.incallui",
                "ICRB");
        // Unlike the answer path, type 7 is grouped with 8 under OIVO here.
        if (AccessoryEventHandler.getInstance().getCoverType() == 1) {
            InCallUIAppLogging.insertLog(getContext(), "SIVO",
                    "Decline");
        } else if (AccessoryEventHandler.getInstance().getCoverType() == 8
                || AccessoryEventHandler.getInstance().getCoverType() == 7) {
            InCallUIAppLogging.insertLog(getContext(), "OIVO",
                    "Decline");
        }
        SALogging.sendSAEventLog(SALogging.getScreenId(AccessoryEventHandler.getInstance()
                .getCoverType() == 1 ? 6
                        : 8), 
                        getString(R.string.Decline_by_slide));
    }

    /**
     * End call by slide on the cover call view.
     */
    public static void coverCall_endCallBySlide() {
        SALogging.sendSAEventLog(SALogging.getScreenId(AccessoryEventHandler.getInstance()
                .getCoverType() == 1 ? 6
                        : 8), 
                        getString(R.string.End_call));
    }

    /**
     * Voice Call button by Slide is selected.
     */
    public static void coverCall_makeVoiceCallBySlide() {
        SALogging.sendSAEventLog(SALogging.getScreenId(AccessoryEventHandler.getInstance()
                .getCoverType() == 1 ? 6
                        : 8), 
                        getString(R.string.Make_Voice_call));
    }

    public static void coverCall_speaker(Call call, boolean isSpeakerOn) {
        // Stays null for any state other than 3, 8, 13 and 6, and for states 13 and 6 with a cover
        // type other than 1 or 8. In those cases only the SA event is sent.
        String inCallScreen = null;
        if (call != null) {
            if (call.getState() == Call.State.ACTIVE || call.getState() == Call.State.ONHOLD) {
                inCallScreen = "CDVO";
            } else if (call.getState() == Call.State.CONNECTING
                    || call.getState() == Call.State.DIALING) {
                if (AccessoryEventHandler.getInstance().getCoverType() == 
                        1) {
                    inCallScreen = "SOVO";
                } else if (AccessoryEventHandler.getInstance().getCoverType()
                        == 8) {
                    inCallScreen = "OOVO";
                }
            }
            if (inCallScreen != null) {
                // The label follows isSpeakerOn directly, unlike fullScreen_speaker, which inverts
                // a state it reads itself. Callers must pass the value the label should show.
                InCallUIAppLogging.insertLog(getContext(), inCallScreen,
                        isSpeakerOn ? "Speaker on"
                                : "Speaker off");
            }
            // A null call sends nothing at all, including this SA event.
            SALogging.sendSAEventLog(SALogging.getScreenId(call,
                    AccessoryEventHandler.getInstance().getCoverType() == 1 
                    ? 6 : 8), 
                    isSpeakerOn ? getString(R.string.Speaker_On) : getString(R.string.Speaker_Off));
        }
    }

    public static void coverCall_mute(Call call, boolean isMuted) {
        String inCallScreen = null;
        if (call != null) {
            // Only states 3 and 8 produce an InCallUI entry; the SA event below is sent for any
            // non-null call.
            if (call.getState() == Call.State.ACTIVE || call.getState() == Call.State.ONHOLD) {
                inCallScreen = "CDVO";
            }
            if (inCallScreen != null) {
                InCallUIAppLogging.insertLog(getContext(), inCallScreen, isMuted ?
                        "Mute on" : "Mute off");
            }
            SALogging.sendSAEventLog(SALogging.getScreenId(call,
                    AccessoryEventHandler.getInstance().getCoverType() == 
                        1 ? 6 : 8), 
                    isMuted ? getString(R.string.Mute_On) : getString(R.string.Mute_Off));
        }
    }

    public static void popupIncomingCall_answerVoiceByTap() {
        AppLogging.insertLog(getContext(), "com.android.incallui",
                "POPA");
        InCallUIAppLogging.insertLog(getContext(), "PIVA",
                "Answer voice");
        // The incoming-popup events use a fixed screen name from resources instead of getScreenId,
        // so the name is localized like the label.
        SALogging.sendSAEventLog(getString(R.string.Popup_incoming_voice_call),
                getString(R.string.Answer_Voice_by_tap));
    }

    /**
     * Decline button by Tap is selected on the incoming call popup.
     */
    public static void popupIncomingCall_declineByTap() {
        AppLogging.insertLog(getContext(), "com.android.incallui",
                "POPR");
        InCallUIAppLogging.insertLog(getContext(), "PIVD",
                "Decline");
        SALogging.sendSAEventLog(getString(R.string.Popup_incoming_voice_call),
                getString(R.string.Decline_by_tap));
    }

    /**
     * Call is declined with a preset message on the incoming call popup.
     */
    public static void popupIncomingCall_sendMessage(String message) {
        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VPRD");
        InCallUIAppLogging.insertLog(getContext(), "PIVD",
                "Decline message");
        // The chosen preset text is sent as the event detail, so the logged content is whatever
        // message the user picked.
        SALogging.sendSAEventLog(getString(R.string.Popup_incoming_voice_call),
                getString(R.string.Send_preset_message), message);
    }

    /**
     * Call is declined with a custom message on the incoming call popup.
     */
    public static void popupIncomingCall_sendCustomMessage() {
        AppLogging.insertLog(getContext(), "com.android.incallui",
                "VPRN");
        InCallUIAppLogging.insertLog(getContext(), "PIVD",
                "Decline custom");
        SALogging.sendSAEventLog(getString(R.string.Popup_incoming_voice_call),
                getString(R.string.Send_custom_message));
    }

    /**
     * Send Message by Tap is selected on the incoming call popup.
     */
    public static void popupIncomingCall_SendMessageByTab() {
        SALogging.sendSAEventLog(getString(R.string.Popup_incoming_voice_call),
                getString(R.string.Send_message_by_tap));
    }

    /**
     * Close send message by Tap is selected on the incoming call popup.
     */
    public static void popupIncomingCall_CloseSendMessageByTab() {
        SALogging.sendSAEventLog(getString(R.string.Popup_incoming_voice_call),
                getString(R.string.Close_send_message_by_tap));
    }

    /**
     * Add Reminder button is selected on the incoming call popup.
     */
    public static void popupIncomingCall_AddReminder(boolean isAddReminderOn) {
        // Fixed label, with the toggle state carried as 1 or 0.
        SALogging.sendSAEventLog(getString(R.string.Popup_incoming_voice_call),
                getString(R.string.add_reminder), isAddReminderOn ? 1L : 0L);
    }

    /**
     * Maximize to full screen button is selected on the incoming call popup.
     */
    public static void popupIncomingCall_MaximizeToFullScreenButton() {
        SALogging.sendSAEventLog(getString(R.string.Popup_incoming_voice_call),
                getString(R.string.Maximize_to_full_screen_button));
    }

    /**
     * Maximize to full screen by Tap is selected on the incoming call popup.
     */
    public static void popupIncomingCall_MaximizeToFullScreen() {
        SALogging.sendSAEventLog(getString(R.string.Popup_incoming_voice_call),
                getString(R.string.Maximize_to_full_screen));
    }

    // -------------------------------------
    // VoiceCall AGIF Screen
    // --------------------------------------

    /**
     * Receive AGIF button by Tap is selected on the AGIF view.
     */
    public static void agifScreen_receiveAgif() {
        // Screen id 1 is used while the call popup service exists, and 2 otherwise. The AGIF
        // methods without this check always log under 2, even when the popup is showing.
        if (InCallPresenter.getInstance().getCallPopupService() != null) {
            SALogging.sendSAEventLog(SALogging.getScreenId(1),
                    getString(R.string.Receive_AGIF));
        } else {
            SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                        getString(R.string.Receive_AGIF));
        }
    }

    /**
     * Recent button is selected on the AGIF view.
     */
    public static void agifScreen_recent() {
        if (InCallPresenter.getInstance().getCallPopupService() != null) {
            SALogging.sendSAEventLog(SALogging.getScreenId(1),
                    getString(R.string.Recent));
        } else {
            SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                        getString(R.string.Recent));
        }
    }

    /**
     * Swipe to the next tab on the AGIF view.
     */
    public static void agifScreen_swipeToNextTab() {
        if (InCallPresenter.getInstance().getCallPopupService() != null) {
            SALogging.sendSAEventLog(SALogging.getScreenId(1),
                    getString(R.string.SwipeToNextTab));
        } else {
            SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                        getString(R.string.SwipeToNextTab));
        }
    }

    /**
     * Select AGIF set button is selected on the AGIF view.
     */
    public static void agifScreen_selectAgifSet(String agifSetID) {
        // agifSetID is passed through unchecked; the same goes for stickID and agifPackName below.
        SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                    getString(R.string.Select_AGIF_set), agifSetID);
    }

    /**
     * Select random sticker button is selected on the AGIF view.
     */
    public static void agifScreen_randomSticker(String stickID) {
        SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                    getString(R.string.randomSticker), stickID);
    }

    /**
     * Settings button is selected on the AGIF view.
     */
    public static void agifScreen_settings() {
        SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                    getString(R.string.Settings));
    }

    /**
     * Find more button is selected on the AGIF view.
     */
    public static void agifScreen_findMore() {
        SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                    getString(R.string.Find_more));
    }

    /**
     * Select AGIF pack button is selected on the AGIF view.
     */
    public static void agifScreen_selectAgifPack(String agifPackName) {
        SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                    getString(R.string.Select_AGIF_Pack), agifPackName);
    }

    /**
     * Popup is closed on the AGIF view.
     */
    public static void agifScreen_closePopup() {
        SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                    getString(R.string.Close_popup));
    }

    /**
     * Add AGIF on the AGIF view.
     */
    public static void agifScreen_addAgif() {
        SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                    getString(R.string.Add_AGIF));
    }

    /**
     * Remove AGIF on the AGIF view.
     */
    public static void agifScreen_removeAgif() {
        SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                    getString(R.string.Remove_AGIF));
    }

    /**
     * Receive A.gif notification even after a call is ended.
     */
    public static void agifScreen_receiveNotificationAfterDecline() {
        // The screen id is a fixed 198 converted to text, not taken from getScreenId, so it does
        // not depend on a call or cover.
        SALogging.sendSAEventLog(String.valueOf(
                198),
                getString(R.string.receiveNotificationAfterDecline));
    }

    /**
     * Received A.gif notification at notification bar.
     */
    public static void agifScreen_tapNotificationAfterDecline() {
        SALogging.sendSAEventLog(String.valueOf(
                198),
                getString(R.string.tapNotificationAfterDecline));
    }

    /**
     * Select which AGIF asset /AGIF item user is selected on
     * the AGIF view, with the time elapsed since the call was added.
     */
    public static void agifScreen_selectAgif(String agifName, Call call) {
        // Defaults to 0, which is sent when the call is null or has no positive add time. For
        // example, a call added at 1,000,000 ms with the clock at 1,045,000 ms logs 45,000.
        long callDuration = 0;
        long callAttemptedTime = call != null ? call.getTimeAddedMs() : 0;
        // A null or empty name sends nothing. The duration is only computed when a name is
        // present.
        if (!TextUtils.isEmpty(agifName)) {
            if (callAttemptedTime > 0) {
                callDuration = System.currentTimeMillis() - callAttemptedTime;
            }
            if (InCallPresenter.getInstance().getCallPopupService() != null) {
                SALogging.sendSAEventLog(SALogging.getScreenId(1),
                        getString(R.string.Select_AGIF), agifName, callDuration);
            } else {
                SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                            getString(R.string.Select_AGIF), agifName, callDuration);
            }
        }
    }

    /**
     * Select which AGIF asset /AGIF item user is selected on the AGIF view.
     */
    public static void agifScreen_selectAgif(String agifName) {
        // Same empty-name rule as the overload with a call, but without a duration, and always
        // under screen id 2.
        if (!TextUtils.isEmpty(agifName)) {
            SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                        getString(R.string.Select_AGIF), agifName);
        }
    }

    /**
     * Random Sticker content is ready on the AGIF view.
     */
    public static void agifScreen_randomStickerAvailable() {
        SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                    getString(R.string.randomStickerAvailable));
    }

    /**
     * AGIF content is ready on the AGIF view.
     */
    public static void agifScreen_agifAvailable() {
        SALogging.sendSAEventLog(SALogging.getScreenId(2), 
                    getString(R.string.AGIF_available));
    }

    // -------------------------------------
    // VoiceCall IVR Agreement Screen
    // --------------------------------------

    /**
     * Handle show ivr user agreement dialog.
     */
    public static void ivrDialog_show(long show) {
        // Sent as a setting event under the key show_user_agreement. The value is passed through
        // as given.
        SALogging.sendSAEventSettingLog(getString(R.string.IVR_settings_agreement_dialog),
                getString(R.string.Ivr_call_agreenment_show), "show_user_agreement", show);
    }

    /**
     * Handle agree ivr user agreement dialog.
     */
    public static void ivrDialog_agree() {
        SALogging.sendSAEventLog(getString(R.string.IVR_settings_agreement_dialog),
                getString(R.string.Ivr_call_agreenment_agree));
    }

    /**
     * Handle disagree ivr user agreement dialog.
     */
    public static void ivrDialog_disagree() {
        SALogging.sendSAEventLog(getString(R.string.IVR_settings_agreement_dialog),
                getString(R.string.Ivr_call_agreenment_disagree));
    }

    /**
     * Handle auto update.
     */
    public static void ivrDialog_autoUpdate(long autoUpdate) {
        // Setting event under the key visual_call_update_type, with the caller's value passed
        // through unchanged.
        SALogging.sendSAEventSettingLog(getString(R.string.IVR_settings_agreement_dialog),
                getString(R.string.Ivr_call_auto_update),
                "visual_call_update_type", autoUpdate);
    }

}
