/*
 * Decides which items of the in-call overflow menu are shown, enabled and titled, and carries out
 * the action when the user picks one. Each menu item has a check method that reads the current
 * call state and feature flags, and a manage method that applies the result to the MenuItem.
 * prepareOptionsMenu walks the menu and calls the manage methods, and optionsItemSelected routes a
 * picked item to a delegate, presenter or helper. isExistOptionsItem counts the items that would
 * show so the caller can skip the menu, and it records a lone soft-phone item in mUniqueMenuId for
 * menuItemSelected to act on. prepareOptionsMenu registers an RCS observer that
 * optionsItemSelected unregisters, and IsActiveRcsFT stores the participant URI that
 * launchRcsFileTransfer later sends.
 */
package com.android.incallui;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.operator.usa.jansky.JanskyCallerInfo;
import com.android.incallui.operator.usa.jansky.JanskyTransferManager;
import com.android.incallui.operator.usa.softphone.SoftPhoneTransferManager;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.rtt.ChatMessageList;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.rtt.RttController;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.secrcs.RcsTransferConstants;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.SoundEffect;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.samsung.android.knox.SemPersonaManager;

public class InCallMenu {
    private static final String LOG_TAG = "InCallMenu";
    /**
     * Tel URI of the current call's remote party for RCS file transfer. IsActiveRcsFT sets it
     * while the menu is prepared, and launchRcsFileTransfer reads it when the item is picked. It
     * is only overwritten when a non-empty phone number is found, so otherwise it keeps the value
     * from an earlier preparation.
     */
    private String mParticipantUri = null;
    protected Context mContext = null;
    /**
     * Only stored by setMenuOpen and returned by isMenuOpen; no logic in this class reads it.
     */
    private boolean mIsMenuOpen = false;

    /**
     * Menu id that menuItemSelected acts on, or -1 for none. isExistOptionsItem resets it to -1 at
     * the start of each non-kiosk pass and sets it to R.id.pushSoftPhone when the soft-phone
     * device list is the first item counted; in kiosk mode it keeps its previous value.
     */
    private int mUniqueMenuId = -1;
    private String mUniqueMenuItem;

    private static final int TTY_FULL = 0;
    private static final int TTY_HCO = 1;
    private static final int TTY_VCO = 2;

    /**
     * The context is used for string resources, system services and starting activities, so it
     * must outlive this object's use; optionsItemSelected returns false if it is null.
     */
    public InCallMenu(Context context) {
        log("InCallMenu constructor...", true);
        log("- this = " + this);
        mContext = context;
    }

    private UiAdapter getSecUiAdapter() {
        return UiAdapter.getInstance();
    }

    /**
     * Tells whether the record/stop item is enabled. A running recording always leaves it enabled
     * so the user can stop it. Otherwise it is disabled for an ePDG call or when the call chosen
     * by getHoldMenuTitle is on hold, and enabled in every other case, including when there is no
     * call at all.
     */
    public boolean getRecordStopEnableState(){
        boolean retVal = true;
        final Call call = InCallUtils.getCallToDisplay();
        PhoneVoiceRecorderManager recorder = InCallPresenter.getInstance().getRecorderMgr();
        // The recording test comes first on purpose: with a recording in progress the later ePDG
        // and held-call tests are never reached.
        if (recorder != null && recorder.isRecording()) {
            retVal = true;
        } else if (call != null && CallTypeUtils.isEpdgCall(call)) {
            retVal = false;
        } else if (getHoldMenuTitle() != null
                && getHoldMenuTitle().equals(mContext.getResources().getString(R.string.overflowResumeMenuItemText))) {
            // The title equals the resume string only when getHoldMenuTitle picked a call in the
            // ONHOLD state, so this branch means the displayed call is held; a null title, meaning
            // there is no call, skips it and leaves the item enabled.
            retVal = false;
        }
        return retVal;
    }

    public String getUniqueMenuItem() {
        return mUniqueMenuItem;
    }
    public int getUniqueMenuId() {
        return mUniqueMenuId;
    }
    /**
     * Returns true when the overflow menu would have something worth opening, and false when it
     * would be empty. Most items only count once a second one is found, and the method then
     * returns true at once. Contact, message and emergency items, and the single-LCD mute item,
     * make it true by themselves. Only the final branch turns a count of zero or one into the
     * result.
     */
    public boolean isExistOptionsItem() {
        boolean hasOptionItem = false;
        boolean retVal = true;

        // Kiosk mode returns false before anything else is checked and, unlike every other path,
        // leaves mUniqueMenuId untouched.
        if (SemPersonaManager.isKioskModeEnabled(mContext)) {
            retVal = false;
        } else {
             // Cleared here so that a soft-phone id left over from an earlier pass cannot reach
             // menuItemSelected unless this pass sets it again.
             mUniqueMenuId = -1;
             // On a single-LCD folder device an available mute item is enough: nothing else is
             // checked and retVal stays true.
             if (checkMuteMenu() && InCallUIFeature.hasFeature("support_folder_single_lcd")) {
                 Log.i(LOG_TAG, "isExistOptionsItem mute option present" + true, true);

             } else {
                 // Finding a second item means the options menu has to be shown
                 if (checkHoldMenu()) {
                     // With the china_cdma_call feature and a conference whose phone type is 2, an
                     // available hold item alone makes the result true.
                     if (InCallUIFeature.hasFeature("china_cdma_call") && CallList.getInstance().getConferencedCall() != null &&
                         CallList.getInstance().getConferencedCall().getPhoneType() == 2) {
                         return retVal;
                     }
                     Log.i(LOG_TAG, "isExistOptionsItem hold option present" + true, true);
                     hasOptionItem = true;
                 }
                 if (checkAddCallMenu()) {
                     // Returns true at once unless the device has both the tablet_device and
                     // no_receiver_in_call features and nothing was counted before. For example, a
                     // phone without tablet_device returns true here as soon as add-call is
                     // available; only such a tablet goes on to count add-call as the first item.
                     if (hasOptionItem
                             || !InCallUIFeature.hasFeature("tablet_device")
                             || !InCallUIFeature.hasFeature("no_receiver_in_call")) {
                         return retVal;
                     }
                     Log.i(LOG_TAG, "isExistOptionsItem add option present" + true, true);
                     hasOptionItem = true;
                 }
                 // The same pattern repeats for each item below: the first available item sets
                 // hasOptionItem, and a second one returns true straight away.
                 if (checkRecordStopMenu()) {
                     if (hasOptionItem) {
                         return retVal;
                     }
                     hasOptionItem = true;
                 }
                 if (checkExtraVolumeMenu()) {
                     if (hasOptionItem) {
                         return retVal;
                     }
                     Log.i(this, "isExistOptionsItem extra volume option present" + true, true);
                     hasOptionItem = true;
                 }
                 if (checkBluetoothMenu()) {
                     if (hasOptionItem) {
                         return retVal;
                     }
                     hasOptionItem = true;
                 }
                 // Any of these four contact, message or emergency items keeps retVal at its
                 // initial true value, and the remaining checks are skipped.
                 if (checkViewContactsMenu()) {
                     Log.i(LOG_TAG, "isExistOptionsItem view contact option present" + true, true);

                 } else if (checkAddContactsMenu()) {
                     Log.i(LOG_TAG, "isExistOptionsItem add contact option present" + true, true);

                 } else if (checkSendMessagesMenu()) {
                     Log.i(LOG_TAG, "isExistOptionsItem send message option present" + true, true);

                 } else if (checkEmergencyCallMenu()) {
                     Log.i(LOG_TAG, "isExistOptionsItem emergency call option present" + true, true);

                 } else {
                     if (checkCallTransfer()) {
                         if (hasOptionItem) {
                             return retVal;
                         }
                         hasOptionItem = true;
                     }
                     if (SoftPhoneTransferManager.getInstance().isExistDeviceList()) {
                         if (hasOptionItem) {
                             return retVal;
                         }
                         // The soft-phone id is recorded only when no item was counted before it.
                         // If a later item then causes an early return, the id stays set for this
                         // pass and menuItemSelected will still open the device list.
                         mUniqueMenuId = R.id.pushSoftPhone;
                         hasOptionItem = true;
                     }
                     if (checkAddVoiceUserMenu()) {
                         if (hasOptionItem) {
                             return retVal;
                         }
                         hasOptionItem = true;
                     }
                     if (checkCDMASwapCallMenu() && InCallUIFeature.hasFeature("tablet_device")) {
                         if (hasOptionItem) {
                             return retVal;
                         }
                         hasOptionItem = true;
                     }
                     if (checkCDMAMergeCallMenu() && InCallUIFeature.hasFeature("tablet_device")) {
                         if (hasOptionItem) {
                             return retVal;
                         }
                         hasOptionItem = true;
                     }
                     // Reached only when no contact, message or emergency item exists. Zero items
                     // gives false; exactly one gives true.
                     retVal = hasOptionItem;
                 }
             }
         }
        return retVal;
    }

    /** Helper function to manage the option menu. */

    public boolean prepareOptionsMenu(Menu menu) {
        log("prepareOptionsMenu()...");

        // The observer is registered with key 2 each time the menu is prepared;
        // optionsItemSelected unregisters the same key when an item is picked.
        if (InCallUIFeature.hasFeature("ims_rcs")) {
             RcsShareUI.getInstance().registerRcsObserver(mContext, 2);
        }



        // On a single-LCD folder device only the mute and unmute pair is managed, and every other
        // item keeps whatever state it already had.
        if(InCallUIFeature.hasFeature("support_folder_single_lcd")) {
            manageMuteMenu(menu.findItem(R.id.muteButton), menu.findItem(R.id.unmuteButton));
        } else {
            // Each item is matched by its id, so an item missing from the inflated menu is simply
            // never visited.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                switch (item.getItemId()) {
                    case R.id.holdButton:
                        manageHoldMenu(menu.findItem(R.id.holdButton));
                        break;
                    case R.id.recordButton:
                        manageRecordStopMenu(menu.findItem(R.id.recordButton));
                        break;
                    case R.id.addCallButton:
                        manageAddCallMenu(menu.findItem(R.id.addCallButton));
                        break;
                    case R.id.rttSwitchToVoiceCall: {
                        MenuItem switchVoiceItem = menu.findItem(R.id.rttSwitchToVoiceCall);
                        if(InCallUIFeature.hasFeature("feature_vzw")){
                            switchVoiceItem.setTitle(R.string.secOnscreenMenuSwitchToVoiceCallText_vzw);
                        }
                        manageSwitchToVoiceCallMenu(switchVoiceItem);
                        break;
                    }
                    // Paired items are managed together and only when the disable id is met, so
                    // each pair is updated once per pass. If the menu lacked the disable id, the
                    // enable item would keep its previous state. The speaker, RTT mute, bluetooth
                    // and switch-to-phone cases follow the same pattern.
                    case R.id.extraVolumeButtonDisable:
                        manageExtraVolumeMenu(menu.findItem(R.id.extraVolumeButtonEnable),
                                menu.findItem(R.id.extraVolumeButtonDisable));
                        break;
                    case R.id.switchToPhoneButton:
                        manageSwitchToDeviceMenu(menu);
                        break;
                    case R.id.speakerDisable:
                        manageSpeakerMenu(menu.findItem(R.id.speakerEnable), menu.findItem(R.id.speakerDisable));
                        break;
                    case R.id.keypadButton:
                        manageKeypadMenu(menu.findItem(R.id.keypadButton));
                        break;

                    case R.id.muteDisable:
                        manageMuteRTTMenu(menu.findItem(R.id.muteEnable), menu.findItem(R.id.muteDisable));
                        break;

                    case R.id.viewContactsButton:
                        manageViewContactsMenu(menu.findItem(R.id.viewContactsButton));
                        break;
                    case R.id.addContactsButton:
                        manageAddContactsMenu(menu.findItem(R.id.addContactsButton));
                        break;

                    case R.id.sendMessagesButton:
                        manageSendMessagesMenu(menu.findItem(R.id.sendMessagesButton));
                        break;

                    case R.id.callTransfer:
                        manageCallTransfer(menu.findItem(R.id.callTransfer));
                        break;

                    // Shown whenever the soft-phone manager reports a device list, with no
                    // call-state test.
                    case R.id.pushSoftPhone:
                        MenuItem softPhone = menu.findItem(R.id.pushSoftPhone);
                        softPhone.setVisible(SoftPhoneTransferManager.getInstance().isExistDeviceList());
                        break;

                    case R.id.emergencyCall:
                        manageEmergencyCallMenu(menu.findItem(R.id.emergencyCall));
                        break;
                    case R.id.oneWayVideoCall:
                        manageOneWayVideoCallMenu(menu.findItem(R.id.oneWayVideoCall));
                        break;

                    case R.id.addVoiceUserButton:
                        MenuItem addUser = menu.findItem(R.id.addVoiceUserButton);
                        if (InCallUIFeature.hasFeature("ims_voice_conference_kddi")) {
                            addUser.setTitle(R.string.secOnscreenManageText);
                        }

                        manageAddVoiceUserMenu(addUser);
                        break;
                    // Hidden by default. The item is shown only with ims_rcs and without
                    // ims_rcs_bb or feature_org, and only while the RCS service is available. It
                    // is then enabled only if IsActiveRcsFT finds file transfer possible.
                    case R.id.send_file_via_filetransfer:
                        MenuItem ftItem = menu.findItem(R.id.send_file_via_filetransfer);
                        ftItem.setIcon(R.drawable.tw_action_bar_icon_fileshare);
                        ftItem.setVisible(false);

                        if (InCallUIFeature.hasFeature("ims_rcs")
                                && !InCallUIFeature.hasFeature("ims_rcs_bb")
                                && !InCallUIFeature.hasFeature("feature_org")) {
                            if (RcsShareUI.getInstance().isRcsServiceAvailable()) {
                                ftItem.setVisible(true);
                                // IsActiveRcsFT also stores mParticipantUri, which
                                // launchRcsFileTransfer later needs, so this call has a side
                                // effect besides choosing the enabled state.
                                if (IsActiveRcsFT()) {
                                    ftItem.setEnabled(true);
                                } else {
                                    ftItem.setEnabled(false);
                                }
                            } else {
                                ftItem.setVisible(false);
                            }
                        } else {
                            ftItem.setVisible(false);
                        }
                        break;
                    case R.id.bt_headset_off:
                        manageBluetoothMenu(menu.findItem(R.id.bt_headset_on), menu.findItem(R.id.bt_headset_off));
                        break;
                    default:
                        break;
                }
            }
        }
        // Always returns true, so the menu is always allowed to show after preparation.
        return true;
    }

    /**
     * Hold is offered only when the device feature mix allows it and the displayed call is not
     * incoming, not a merged conference child, and not a primary emergency call. Further
     * exclusions apply to CDMA calls with capability 4 or 8 under china_cdma_call and to IMS
     * conferences under feature_kdi. A VZW held PS-domain call is always allowed so it can be
     * resumed; otherwise the call's capability 1 decides, unless a multi-SIM swap button is shown.
     */
    private boolean checkHoldMenu() {
        boolean enabled = false;
        // The condition reduces to two rules: hold is not offered when no_receiver_in_call is set
        // without voice_call_recording, nor when tablet_device, voice_call_recording and
        // no_receiver_in_call are all set. For example, a tablet with no_receiver_in_call but no
        // recording fails the first rule, and a phone with only no_receiver_in_call also fails it.
        if ((!InCallUIFeature.hasFeature("no_receiver_in_call")
                || (InCallUIFeature.hasFeature("no_receiver_in_call")
                        && InCallUIFeature.hasFeature("voice_call_recording")))
                && (!InCallUIFeature.hasFeature("tablet_device")
                        || (InCallUIFeature.hasFeature("tablet_device")
                                && (!InCallUIFeature.hasFeature("voice_call_recording")
                                        || !InCallUIFeature.hasFeature("no_receiver_in_call"))))) {

            CallList callList = CallList.getInstance();
            Call call = InCallUtils.getCallToDisplay(callList, null, true);

            if (call != null && !Call.State.isIncoming(call.getState())
                        && !(InCallUIFeature.hasFeature("china_cdma_call")
                          && (call.can(4)
                           || call.can(8)))
                        && !(InCallUIFeature.hasFeature("feature_kdi")
                          && ImsCommonUtils.isIMSConferenceCall(call))
                        && !callList.getConfCallList().isConfCallIdsExists(call)
                        && !CallTypeUtils.checkPrimaryEmergencyCall()){

                if(InCallUIFeature.hasFeature("vzw_volte_ui")
                        && (CallTypeUtils.isPSDomain(call))
                        && (call.getState() == Call.State.ONHOLD)){

                    enabled = true;
                }
                else if (!InCallUtilsMultiSIM.needToShowSwapButton()) { //Can't make 'Hold' menu for multi sim.
                    enabled = call.can(1);
                }
            }
        }
        return enabled;
    }
    /**
     * Returns the resume string for a held call and the hold string otherwise, or null when there
     * is no call. Calls are searched in this order: pending outgoing, then outgoing, then
     * active-or-background. For example, a dialing call alongside a held one yields the hold
     * title, because the outgoing call wins.
     */
    private String getHoldMenuTitle(){
        String title = null;
        CallList callList = CallList.getInstance();
        Call call = callList.getPendingOutgoingCall();
        if (call == null) {
           call = callList.getOutgoingCall();
           if (call == null) {
               call = callList.getActiveOrBackgroundCall();
           }
        }

        if (call != null) {
            if(call.getState() == Call.State.ONHOLD){
                title = mContext.getResources().getString(R.string.overflowResumeMenuItemText);
            }else{
                title = mContext.getResources().getString(R.string.onscreenHoldText);
            }
        }
        return title;
    }

    /**
     * Only meaningful on single-LCD folder devices; in every other case it returns false. Mute is
     * offered when the call has the mute capability and is neither CONNECTING, DIALING nor ONHOLD.
     * The Knox restriction overrides all of this.
     */
    private boolean checkMuteMenu() {
        boolean checkMute = false;

        CallList callList = CallList.getInstance();
        Call call = callList.getActiveOrBackgroundCall();
        if( call != null){
            if(InCallUIFeature.hasFeature("support_folder_single_lcd")){
                boolean isIncomingState = false;
                if (call.getState() == Call.State.CONNECTING || call.getState() == Call.State.DIALING) {
                    isIncomingState = true;
                }
                boolean isOnHold =false;
                if(call.getState() == Call.State.ONHOLD){
                    isOnHold = true;
                }
                boolean checkEnabled =  call.can(android.telecom.Call.Details.CAPABILITY_MUTE);
                checkMute = checkEnabled && !isIncomingState && !isOnHold;
                if(InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_MUTE_FOR_KNOX)){
                    checkMute = false;
                }
                log("checkMuteMenu: " + checkMute);
            }
        }
        return checkMute;
    }

    /**
     * Shows exactly one of the pair based on the current mute state: a muted call shows the unmute
     * item. Both are hidden when checkMuteMenu fails.
     */
    private void manageMuteMenu(MenuItem muteMenu, MenuItem unMuteMenu) {
        if (checkMuteMenu()) {
            if (AudioModeProvider.getInstance().getMute()) {
                muteMenu.setVisible(false);
                unMuteMenu.setVisible(true);
            } else {
                muteMenu.setVisible(true);
                unMuteMenu.setVisible(false);
            }
        } else {
            muteMenu.setVisible(false);
            unMuteMenu.setVisible(false);
        }
    }

    /**
     * The title is set even when the item ends up hidden, and may be null when there is no call.
     */
    private void manageHoldMenu(MenuItem holdMenu) {
        String title = getHoldMenuTitle();
        holdMenu.setTitle(title);
        holdMenu.setVisible(checkHoldMenu());
    }

    /**
     * Visibility, title and enabled state come from three separate checks, so a visible item can
     * still be disabled, for example for an ePDG call.
     */
    private void manageRecordStopMenu(MenuItem recordMenu) {
        recordMenu.setVisible(checkRecordStopMenu());
        recordMenu.setTitle(getRecordStopMenuTitle());
        recordMenu.setEnabled(getRecordStopEnableState());
    }
    /**
     * Returns false outright under a MirrorLink connection or bike mode. Otherwise exactly one
     * feature branch decides, in priority order: voice_call_recording_button uses canAddCall
     * alone, ims_rcs also needs the video-share button, and ims_support_rtt also needs RTT to be
     * available. With none of these features it stays false.
     */
    private boolean checkAddCallMenu() {
        boolean retValue = false;

        boolean disableOption = InCallUISystemDB.isConnectedMirrorLink();
        if (BikeModeUtils.isBikeModeOn() || BikeModeUtils.isBikeModeOutgoingCall()) {
            disableOption = true;
        }
        if (!disableOption) {
            boolean canAdd = TelecomAdapter.getInstance().canAddCall();
            if (InCallUIFeature.hasFeature("voice_call_recording_button")) {
                 Log.i(LOG_TAG, "manageAddCallMenu: " + canAdd, true);
                 retValue = canAdd;
            } else if (InCallUIFeature.hasFeature("ims_rcs")) {
                boolean isAvailable = RcsShareUI.getInstance().isVSHButtonAvailable();
                Log.i(LOG_TAG, "canAdd :" + canAdd + " isVSHButtonAvailable :" + isAvailable, true);
                if (isAvailable && canAdd) {
                    retValue = true;
                } else {
                    retValue = false;
                }
            } else if (InCallUIFeature.hasFeature("ims_support_rtt")) {
                boolean isRttAvailable = false;
                InCallActivity inCallActivity =
                        InCallPresenter.getInstance().getActivity();
                if (inCallActivity != null) {
                    CallList callList = CallList.getInstance();
                    Call call = InCallUtils.getCallToDisplay(callList, null, false);
                    boolean isConfCall = CallList.getInstance().isConferenceCall(call);
                    // The VZW rule is stricter: RTT must be both visible and capable, the call
                    // must not be a conference, and the call must be in the PS domain. For
                    // example, a visible RTT screen on a CS call yields false here.
                    if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                        if (inCallActivity.isRttVisible() && RTTUtil.getRttCapability()
                                && !isConfCall && CallTypeUtils.isPSDomain(call)) {
                            isRttAvailable = true;
                        } else {
                            isRttAvailable = false;
                        }
                    } else {
                        // Other carriers accept either a visible RTT screen or the RTT capability,
                        // as long as the call is not a conference. Without an InCallActivity RTT
                        // counts as unavailable.
                        if ((inCallActivity.isRttVisible() || RTTUtil.getRttCapability()) && !isConfCall) {
                            isRttAvailable = true;
                        }
                    }
                }

                Log.i(LOG_TAG, "canAdd :" + canAdd + "  showAddRTT :" + isRttAvailable, true);
                if (isRttAvailable && canAdd) {
                    retValue= true;
                }else {
                    retValue = false;
                }
            }
        }
        return retValue;
    }

    private void manageAddCallMenu(MenuItem addCallMenu) {
        boolean canAdd = checkAddCallMenu();
        addCallMenu.setVisible(canAdd);
    }

    /**
     * Decides whether call transfer is offered. The foreground call is the active call, or else
     * the second background call, and the held call is the background call. The jansky branch
     * falls through to the general rule when it does not return true. The blind-ECT branch always
     * returns its own answer.
     */
    private boolean checkCallTransfer() {
        boolean result = false ;
        CallList callList = CallList.getInstance();
        Call call = callList.getActiveCall();
        Call holdCall = callList.getBackgroundCall();
        if (call == null) {
            call = callList.getSecondBackgroundCall();
        }

        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            // For jansky the held call stands in when there is no foreground call, so a single
            // held PS call can still be transferred.
            if (call == null && holdCall != null) {
                log("checkCallTransfer : fgCall == null");
                call = holdCall;
            }

            if (CallTypeUtils.isPSDomain(call) && !callList.hasConferenceCall()
                            && JanskyCallerInfo.isEnableNsdsServiceStatus()) {
                return true;
            }
        } else if ((InCallUIFeature.hasFeature("support_call_transfer_blind_ect") || InCallUIConfig.isNEESupportBlindECT())
                && call != null) {
            // In the PS domain with no held call, blind transfer is offered without looking at the
            // foreground call's capability.
            if (CallTypeUtils.isPSDomain() && null == holdCall) {
                return true;
            }
            return call.can(1073741824);
        }

        // The general rule needs an active call and a held call, a multiparty state and no
        // conference, and then capability 1073741824 on the foreground call decides.
        if (InCallUtils.isSupportCallTransfer() && call != null && holdCall != null
                   && CallList.getInstance().isMultipartyCall() && !callList.hasConferenceCall()) {
            log("checkCallTransfer : 1 active & 1 hold case");
            result = call.can(1073741824);
        }

        log("checkCallTransfer : result = " + result);
        return result;
    }

    private void manageCallTransfer(MenuItem callTransferMenu) {
        log("manageCallTransfer");
        if (checkCallTransfer()) {
            callTransferMenu.setVisible(true);
        } else {
            callTransferMenu.setVisible(false);
        }
    }

    /**
     * Every condition that blocks one-way video is given a reason code, and the first match wins.
     * Only reason 0 enables the item. For example, a held call stops at reason 1 and is disabled,
     * while an active non-conference call with TTY off and no other blocker stays at 0 and is
     * enabled.
     */
    private boolean checkOneWayVideoCallMenu(){
        boolean enabled = false;

        Call call = InCallUtils.getCallToDisplay();
        if(call != null){
            int reason = 0;
            int connectionState = call.getState();
            if (Call.State.isOutgoing(connectionState)){
                // For OutGoingCall Case.
                reason = 1;
            }else if(connectionState == Call.State.ONHOLD){
                reason = 1;
            }else if(Call.State.isDisconnectingOrDisconnected(connectionState)){
                reason = 1;
            }else if (CallList.getInstance().isConferenceCall(call)){
                //Below case is Conference Call
                reason = 2;
            }else if (CallTypeUtils.isMtConfCall(call)){
                reason = 3;
            }else if(InCallUISystemDB.getSuppService()){
                //check the Supplementary Service.
                reason = 4;
            }else if(PhoneModeUtils.isSafetyAssistanceMode()){
                reason = 5;
            }else if(getSecUiAdapter().isSwapProcessing()){
                reason = 6;
            }else if(CallTypeUtils.hasOtherCallTTYvalue()){
               //check the OtherCall status
                reason = 7;
            }else if(InCallUISystemDB.getTtySetting() != 0){
               //check the TTY status
               reason = 8;
            }else if(call.isTheOtherPartyOnHold()){
               //the other party is on hold
               reason = 9;
            }else if (InCallUIConfig.isTempSimSwap()){
               //check the simswap status
               reason = 10;
            } else if (InCallUtils.isRoaming()
               && !InCallUISystemDB.getDataRoamingEnable()
               && !CallTypeUtils.isEpdgCall(call) ) {
               //check data roaming setting
               reason = 11;
            }else if(MultiCallUtils.needToDisplayNewConferenceCallUI(call) && call.getConfCall().isParentIdsExists()){
               // child call has been removed from parent
               reason = 12;
            }
            // Logs which check blocked the item, which is the easiest way to find why it is greyed
            // out.
            Log.d(this, "checkOneWayVideoCallMenu: " + reason, true);
            enabled = (reason == 0);
        }
        return enabled;
    }

    /**
     * Visibility and enabled state are separate: under VZW with the video-call menu shown outside
     * emergency mode, the item is always visible but may be disabled by checkOneWayVideoCallMenu.
     */
    private void manageOneWayVideoCallMenu(MenuItem oneWayVideoCall){
        if (InCallUIFeature.hasFeature("vzw_volte_ui")
                && ImsCommonUtils.isVZWLTEVideoCallMenuShow()
                && !PhoneModeUtils.isEmergencyMode()) {
            oneWayVideoCall.setVisible(true);
            oneWayVideoCall.setEnabled(checkOneWayVideoCallMenu());
        } else {
            oneWayVideoCall.setVisible(false);
        }
    }

    /**
     * Only VZW builds offer the emergency-call item, and only while any live call exists.
     */
    private boolean checkEmergencyCallMenu() {
        boolean retCheck = false;
        if(InCallUIFeature.hasFeature("feature_vzw")){
            CallList callList = CallList.getInstance();
            retCheck = callList.hasLiveCall();
        }else{
            retCheck = false;
        }

        return retCheck;
    }

    private void manageEmergencyCallMenu(MenuItem emergencyCallMenu) {
        boolean canAdd = checkEmergencyCallMenu();
        emergencyCallMenu.setVisible(canAdd);
    }

    /**
     * Picks the stop title while a recording is running and the record title otherwise, including
     * when there is no recorder.
     */
    private String getRecordStopMenuTitle() {
        String title = null;
        PhoneVoiceRecorderManager recorder = InCallPresenter.getInstance().getRecorderMgr();
        if (recorder != null && recorder.isRecording()) {
            title = mContext.getResources().getString(R.string.secOnscreenStopText);
        }
        else {
            title = mContext.getResources().getString(R.string.secOnscreenRecordText);
        }
        return title;
    }

    /**
     * Hidden while the displayed call is disconnecting or disconnected, in kiosk or encryption
     * mode, or when the current user is not user 0. Otherwise the voice_call_recording_menu
     * feature alone decides.
     */
    private boolean checkRecordStopMenu() {
        boolean canAdd = false;
        CallList callList = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(callList, null, false);
        if (call != null && (call.getState() == Call.State.DISCONNECTING || call.getState() == Call.State.DISCONNECTED)) {
            return canAdd;
        } else if (PhoneModeUtils.isKioskMode() || PhoneModeUtils.isEncryptionMode()) {
            Log.d(LOG_TAG, "isKioskMode or isEncryptionMode, hide record menu");
            return canAdd;
        } else if (ActivityManager.getCurrentUser() != 0) {
            return canAdd;
        }

        canAdd = InCallUIFeature.hasFeature("voice_call_recording_menu");
        return canAdd;
    }

    /**
     * Returns false in emergency mode, with no displayed call, or when a desktop station is
     * connected. The RCS case returns true for an active, registered call without PSVT when extra
     * volume is unavailable or the image-share button is available. Later checks return true for
     * mmtel-video or PSVT under show_switch_icon_in_button, and the last one sets true for the VZW
     * video-call menu.
     */
    private boolean checkExtraVolumeMenu() {
        boolean canAdd = false;
        CallList callList = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(callList, null, true);

        if (!PhoneModeUtils.isEmergencyMode() && call != null) {
            if (DesktopModeManager.isDesktopStationConnected()) {
                return canAdd;
            }
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                Call activeCall = CallList.getInstance().getActiveCall();
                Log.i(LOG_TAG, "isCrane: " + RcsShareUI.isCrane + ", activeCall: " + activeCall,
                        true);
                Log.i(LOG_TAG, "isExtraVolumeAvailable: "
                        + RcsShareUI.getInstance().isExtraVolumeAvailable(), true);
                Log.i(LOG_TAG, "isISHButtonAvailable: "
                        + RcsShareUI.getInstance().isISHButtonAvailable(), true);
                // Both RCS sub-checks return true on their own, so the later feature checks are
                // only reached when neither applies.
                if (activeCall != null && RcsShareUI.isRcsServiceRegistered &&
                        !ImsCommonUtils.isAvailablePSVT()) {

                    if (!RcsShareUI.getInstance().isExtraVolumeAvailable()) {
                        return true;
                    }
                    if (RcsShareUI.getInstance().isISHButtonAvailable()) {
                        return true;
                    }
                }
            }

            if (InCallUIFeature.hasFeature("show_switch_icon_in_button")) {
                if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
                    if (ImsCommonUtils.isServiceAvailable("mmtel-video")) {
                        return true;
                    }
                } else {
                    if (ImsCommonUtils.isAvailablePSVT()) {
                        return true;
                    }
                }
            }
            if(InCallUIFeature.hasFeature("vzw_volte_ui")
                    && ImsCommonUtils.isVZWLTEVideoCallMenuShow()) {
                canAdd = true;
            }
        }
        return canAdd;
    }

    /**
     * When allowed, shows only one of the pair based on the current extra-volume state: with extra
     * volume on, the disable item is the one shown.
     */
    private void manageExtraVolumeMenu(MenuItem extraVolumeOnMenu, MenuItem extraVolumeOffMenu) {
        boolean canAdd = checkExtraVolumeMenu();
        if (canAdd) {
            if (SoundEffect.isExtraVolOn()) {
                extraVolumeOnMenu.setVisible(false);
                extraVolumeOffMenu.setVisible(true);
            } else {
                extraVolumeOnMenu.setVisible(true);
                extraVolumeOffMenu.setVisible(false);
            }
        } else {
            extraVolumeOnMenu.setVisible(false);
            extraVolumeOffMenu.setVisible(false);
        }
    }

    private void manageSendMessagesMenu(MenuItem sendMessagesMenu) {
        sendMessagesMenu.setVisible(checkSendMessagesMenu());
    }

    /**
     * Blocked under MirrorLink, before the setup wizard is complete, or in bike mode. Otherwise it
     * needs a displayed call that is not a primary emergency call, on a device that can send SMS.
     */
    private boolean checkSendMessagesMenu() {
        boolean enabled = false;
        boolean disableOption = (InCallUISystemDB.isConnectedMirrorLink()
                || !InCallUISystemDB.isSetupWizardComplete());
        if (BikeModeUtils.isBikeModeOn() || BikeModeUtils.isBikeModeOutgoingCall()) {
            disableOption = true;
        }
        if (!disableOption) {
            CallList callList = CallList.getInstance();
            Call call = InCallUtils.getCallToDisplay(callList, null, true);
            if (call != null) {
                enabled = !CallTypeUtils.checkPrimaryEmergencyCall()
                        && SystemServiceUtils.isSmsCapable(mContext);
            }
        }
        return enabled;
    }

    private void manageViewContactsMenu(MenuItem viewContactsMenu) {
        viewContactsMenu.setVisible(checkViewContactsMenu());
    }

    /**
     * Shares its contact test with checkAddContactsMenu but returns its opposite. When the cache
     * entry exists and isShowContactMenu allows it, exactly one of view and add contact is
     * offered. It returns false when there is no call or no cached entry.
     */
    private boolean checkViewContactsMenu() {
        boolean enabled = false;
        CallList callList = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(callList, null, true);

        if (call != null) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(mContext).getInfo(call.getId());

            if (entry != null) {
                // On a registered two-phone setup, canViewContactDetails overrides contactExists.
                // A call-protect name then forces the contact to count as not shown.
                boolean showContact = entry.contactExists;
                if (InCallUIFeature.hasFeature("support_twophone") && InCallUISystemDB.isTwoPhoneRegistered()) {
                    showContact = entry.canViewContactDetails;
                }

                if (InCallUIFeature.hasFeature("callprotect_enable") && entry.callProtectInfo != null && entry.callProtectInfo.name != null) {
                    showContact = false;
                }

                // isShowContactMenu gates both the view and the add item; when it fails, neither
                // is offered.
                if (InCallUtils.isShowContactMenu(mContext, entry)) {
                    enabled = showContact;
                }

            }
        }
        return enabled;
    }

    /**
     * Visible only with RTT support, a displayed call and an InCallActivity whose RTT screen is
     * visible, except for TMO emergency calls.
     */
    private boolean checkSwitchToVoiceCallMenu() {
        boolean retValue = false;
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            InCallActivity inCallActivity =
                    InCallPresenter.getInstance().getActivity();
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null && inCallActivity!= null && inCallActivity.isRttVisible() &&
                (!(InCallUIFeature.hasFeature("tmo_volte_ui") && call.isEmergencyCall()))) {
                retValue = true;
            }
        }
        return retValue;
    }

    private void manageSwitchToVoiceCallMenu(MenuItem switchToVoiceMenu) {
        switchToVoiceMenu.setVisible(checkSwitchToVoiceCallMenu());
        switchToVoiceMenu.setEnabled(checkSwitchToVoiceCallEnabled());
    }

    private boolean checkSwitchToVoiceCallEnabled() {
        Log.i(LOG_TAG, " checkSwitchToVoiceCallEnabled", true);
        boolean retValue = false;
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            CallList callList = CallList.getInstance();
            Call call = InCallUtils.getCallToDisplay(callList, null, false);
            if (call != null) {
                // The ternary binds looser than the OR chain, so this reads as the negation of the
                // whole chain. The item is enabled unless the other party holds, the call is on
                // hold, or it is a TMO emergency call.
                retValue = call.isTheOtherPartyOnHold()
                    || call.getState() == Call.State.ONHOLD
                    || (InCallUIFeature.hasFeature("tmo_volte_ui") && call.isEmergencyCall())
                    ? false : true;
                Log.i(LOG_TAG, " checkSwitchToVoiceCallEnabled switchToVoiceCallEnabled: " +
                        retValue, true);
            }
        }

        return retValue;
    }

    /**
     * The initial true is always overwritten. The result is true only on a Crane build with the
     * image-share button available and an active call.
     */
    private boolean checkBluetoothMenu() {
        boolean result = true;
        CallList callList = CallList.getInstance();
        final Call call = callList.getActiveCall();
        Log.i(LOG_TAG, " checkBluetoothMenu crane  :" + RcsShareUI.isCrane, true);
        if(RcsShareUI.isCrane) {
            final boolean isAvailable = RcsShareUI.getInstance().isISHButtonAvailable();
            Log.i(LOG_TAG, " isISHButtonAvailable :" + isAvailable, true);
            if (isAvailable && call != null) {
                result = true;
            } else {
                result = false;

            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * With no active or background call nothing is changed, so the items keep their last state. On
     * a Crane build with image share available, the presenter's audio check on route 2 picks which
     * item shows; if the presenter is missing or does not support that route, the off item shows.
     * Otherwise both are hidden.
     */
    private void manageBluetoothMenu(MenuItem btMenuOn, MenuItem btMenuOff) {
        final Call call = CallList.getInstance().getActiveOrBackgroundCall();
        if (call != null) {
            Log.i(LOG_TAG, " checkBluetoothMenu crane  :" + RcsShareUI.isCrane, true);
            Log.i(LOG_TAG, " manageBluetoothMenu isISHButtonAvailable :"
                    + RcsShareUI.getInstance().isISHButtonAvailable(), true);
            if(RcsShareUI.isCrane) {
                btMenuOn.setIcon(R.drawable.tw_action_bar_headset);
                btMenuOff.setIcon(R.drawable.tw_action_bar_headset);
                btMenuOn.setTitle(StringManager.getInstance().getStringId(mContext,
                        "onscreenBluetoothTextOn"));
                if (RcsShareUI.getInstance().isISHButtonAvailable()) {
                    final CallButtonPresenter callButtonPresenter =
                            UiAdapter.getInstance().getCallButtonPresenter();
                    if (callButtonPresenter != null &&
                            callButtonPresenter.isSupported(2)) {
                        if (callButtonPresenter.isAudio(2)) {
                            btMenuOn.setVisible(true);
                            btMenuOff.setVisible(false);
                        } else {
                            btMenuOn.setVisible(false);
                            btMenuOff.setVisible(true);
                        }
                    } else {
                        btMenuOn.setVisible(false);
                        btMenuOff.setVisible(true);
                    }
                } else {
                    btMenuOn.setVisible(false);
                    btMenuOff.setVisible(false);
                }
            } else {
                btMenuOn.setVisible(false);
                btMenuOff.setVisible(false);
            }
        }
    }

    /**
     * Runs only with RTT support and only when both switch items exist. An active call shows one
     * of them: audio mode 2 shows the phone item, any other mode shows the headset item. Without
     * an active call both are hidden.
     */
    private void manageSwitchToDeviceMenu(Menu menu) {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            CallList callList = CallList.getInstance();
            Call call = callList.getActiveCall();
            MenuItem switchToAudioMenuItem = menu.findItem(R.id.switchToHeadsetButton);
            MenuItem switchToPhoneMenuItem = menu.findItem(R.id.switchToPhoneButton);
            if (switchToAudioMenuItem != null && switchToPhoneMenuItem != null) {
                switchToAudioMenuItem.setTitle(StringManager.getInstance().getStringId(mContext,
                        "secOnscreenMenuSwitchToAudioDeviceText"));
                switchToPhoneMenuItem.setTitle(StringManager.getInstance().getStringId(mContext,
                        "secOnscreenMenuSwitchToPhoneText"));
                if (call != null) {
                    int audioMode = AudioModeProvider.getInstance().getAudioMode();
                    if (audioMode == 2) {
                        switchToAudioMenuItem.setVisible(false);
                        switchToPhoneMenuItem.setVisible(true);
                    } else {
                        switchToAudioMenuItem.setVisible(true);
                        switchToPhoneMenuItem.setVisible(false);
                    }
                } else {
                    switchToAudioMenuItem.setVisible(false);
                    switchToPhoneMenuItem.setVisible(false);
                }
            }
        }
    }

    /**
     * With RTT support the keypad item is visible and enabled exactly when an active call exists.
     * Without RTT support it is left unchanged.
     */
    private void manageKeypadMenu(MenuItem keypadMenuItem){
        if (InCallUIFeature.hasFeature("ims_support_rtt") && keypadMenuItem != null) {
            boolean needToHideKeypadMenu
                    = CallList.getInstance().getActiveCall() == null;
            if (needToHideKeypadMenu) {
                keypadMenuItem.setVisible(false);
                keypadMenuItem.setEnabled(false);
            }
            else {
                keypadMenuItem.setVisible(true);
                keypadMenuItem.setEnabled(true);
            }
        }
    }

    /**
     * The presenter's audio check on route 8 decides which item shows, and only that item is
     * enabled. When the presenter is missing, the enable item is the one shown.
     */
    private void manageSpeakerMenu(MenuItem speakerOnMenu, MenuItem speakerOffMenu){
        final CallButtonPresenter callButtonPresenter = UiAdapter.getInstance().getCallButtonPresenter();
        if (callButtonPresenter != null && callButtonPresenter.isAudio(8)) {
            speakerOnMenu.setVisible(false);
            speakerOnMenu.setEnabled(false);
            speakerOffMenu.setVisible(true);
            speakerOffMenu.setEnabled(true);
        } else {
            speakerOnMenu.setVisible(true);
            speakerOnMenu.setEnabled(true);
            speakerOffMenu.setVisible(false);
            speakerOffMenu.setEnabled(false);
        }
    }

    /**
     * The caller passes muteEnable as the first argument and muteDisable as the second. A muted
     * call therefore shows muteDisable, and with no button delegate the unmuted layout is used.
     */
    private void manageMuteRTTMenu(MenuItem unMuteMenu, MenuItem muteMenu){
        final CallButtonUiDelegate buttonUiDelegate = UiAdapter.getInstance().getCallButtonUiDelegate();
        if (buttonUiDelegate != null) {
            if(AudioModeProvider.getInstance().getMute()){
                muteMenu.setVisible(true);
                muteMenu.setEnabled(true);
                unMuteMenu.setVisible(false);
                unMuteMenu.setEnabled(false);
            } else{
                muteMenu.setVisible(false);
                muteMenu.setEnabled(false);
                unMuteMenu.setVisible(true);
                unMuteMenu.setEnabled(true);
            }
        } else {
            muteMenu.setVisible(false);
            muteMenu.setEnabled(false);
            unMuteMenu.setVisible(true);
            unMuteMenu.setEnabled(true);
        }
    }

    /**
     * Request Add Call Menu.
     */
    public void addCallClicked() {
        // Does nothing when no call-button delegate is available.
        CallButtonUiDelegate callButtonUiDelegate = UiAdapter.getInstance().getCallButtonUiDelegate();
        if (callButtonUiDelegate != null) {
            callButtonUiDelegate.addCallClicked();
        }
    }

    /**
     * Offered only with ims_voice_conference on LGT, CMCC or KDI builds that lack the VZW
     * conference feature, and only for user 0. KDI needs an outgoing voice-party foreground call.
     * The others need capability 134217728 on the active-or-background call and an ACTIVE
     * foreground call, with any background call not on hold.
     */
    private boolean checkAddVoiceUserMenu() {
        boolean result = false;
        if (!InCallUIFeature.hasFeature("ims_voice_conference_vzw")
                && InCallUIFeature.hasFeature("ims_voice_conference")
                && (InCallUIFeature.hasFeature("feature_lgt")
                        || InCallUIFeature.hasFeature("ims_voice_conference_cmcc")
                        || InCallUIFeature.hasFeature("feature_kdi"))) {
            int userId = ActivityManager.getCurrentUser();
            if (userId != 0) {
                log("groupcall not support current user id: " + userId);
                return false;
            }

            CallList callList = CallList.getInstance();
            Call call = callList.getActiveOrBackgroundCall();
            Call fgCall = callList.getActiveCall();
            Call bgCall = callList.getBackgroundCall();

            if (InCallUIFeature.hasFeature("feature_kdi")) {
                boolean isVoicePartyCall = SecCallExtraUtils.getIsVoicePartyCall(fgCall);
                // A missing foreground call counts as not incoming, but getIsVoicePartyCall then
                // decides the result on its own.
                boolean isIncomingDirection = fgCall != null ? fgCall.isIncomingDirection() : false;
                if (isVoicePartyCall && !isIncomingDirection) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                if (call != null && call.can(134217728)
                        && fgCall != null
                        && fgCall.getState() == Call.State.ACTIVE
                        && (bgCall == null || bgCall.getState() != Call.State.ONHOLD)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The check runs twice, so the visible and enabled state always match for the same call state.
     */
    private void manageAddVoiceUserMenu(MenuItem addUserMenu) {
        addUserMenu.setVisible(checkAddVoiceUserMenu());
        addUserMenu.setEnabled(checkAddVoiceUserMenu());
    }

    /**
     * True when the active call has phone type 2 and capability 8. isExistOptionsItem only counts
     * it on tablets.
     */
    private boolean checkCDMASwapCallMenu() {
        boolean result = false;

        CallList callList = CallList.getInstance();
        Call fgCall = callList.getActiveCall();

        if (fgCall != null) {
            if (fgCall.getPhoneType() == 2 && fgCall.can(8)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Same as the swap check but with capability 4; it is also only counted on tablets.
     */
    private boolean checkCDMAMergeCallMenu() {
        boolean result = false;

        CallList callList = CallList.getInstance();
        Call fgCall = callList.getActiveCall();

        if (fgCall != null) {
            if (fgCall.getPhoneType() == 2 && fgCall.can(4)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Mirrors checkViewContactsMenu with the same entry test and overrides, returning the negation
     * of showContact. An unknown number therefore offers add contact rather than view contact.
     */
    private boolean checkAddContactsMenu() {
        boolean result = false;

        CallList callList = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(callList, null, true);
        if (call != null) {
            Context appContext = mContext;
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(appContext).getInfo(call.getId());
            if (entry != null) {
                boolean showContact = entry.contactExists;
                if (InCallUIFeature.hasFeature("support_twophone") && InCallUISystemDB.isTwoPhoneRegistered()) {
                    showContact = entry.canViewContactDetails;
                }

                if (InCallUIFeature.hasFeature("callprotect_enable") && entry.callProtectInfo != null && entry.callProtectInfo.name != null) {
                    showContact = false;
                }

                if (InCallUtils.isShowContactMenu(mContext, entry)) {
                    result = !showContact;
                }
            }
        }

        return result;
    }

    private void manageAddContactsMenu(MenuItem addContactsMenu) {
        addContactsMenu.setVisible(checkAddContactsMenu());
    }

    private void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    private void log(String msg, boolean secLog) {
        Log.i(LOG_TAG, msg, secLog);
    }

    /**
     * Opens the add-user flow through the activity's call-button fragment, and does nothing when
     * the fragment is missing.
     */
    public void addVoiceUserClicked() {
        InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity.getCallButtonFragment() != null) {
            inCallActivity.getCallButtonFragment().showAddUserForConferenceCall();
        }
    }

    public void dismissDialogs() {
    }

    /**
     * Sets whether the option menu is opened or not.
     */
    public void setMenuOpen(boolean isOpen) {
        mIsMenuOpen = isOpen;
    }

    /**
     * Reports only what setMenuOpen last stored; the class never updates it by itself.
     */
    public boolean isMenuOpen() {
        return mIsMenuOpen;
    }

    /**
     * Acts on the id stored by the last isExistOptionsItem call, so that method must run first.
     * Only the soft-phone id leads to an action; -1 and any other value do nothing.
     */
    public void menuItemSelected() {
        switch (mUniqueMenuId) {
            case R.id.pushSoftPhone: {
                SoftPhoneTransferManager.getInstance().showDeviceList();
                break;
            }
            default: {
            }
        }
    }

    /**
     * Handles button clicks from the popup menu items.
     */
    public boolean optionsItemSelected(MenuItem item) {
        log("- optionsItemSelected: " + item, true);
        log("  id: " + item.getItemId());
        log("  title: '" + item.getTitle() + "'");
        // The RCS observer registered in prepareOptionsMenu is dropped before any other check, so
        // it is released even when the method returns false.
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            RcsShareUI.getInstance().unregisterRcsObserver(2);
        }

        CallList callList = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(callList, null, false);

        // Without a context or a displayed call no item is handled, and false is returned.
        if (mContext == null || call == null) {
            log("optionsItemSelected(" + item + "), but null mContext!", true);
            return false;
        }
        CallButtonUiDelegate callButtonDelegate = UiAdapter.getInstance().getCallButtonUiDelegate();
        switch (item.getItemId()) {
            case R.id.muteButton: {
                VoiceCallAppLogging.fullScreen_mute(call);
                if (callButtonDelegate != null) {
                    callButtonDelegate.muteClicked(true);
                }
                break;
            }
            case R.id.unmuteButton: {
                VoiceCallAppLogging.fullScreen_mute(call);
                if (callButtonDelegate != null) {
                    callButtonDelegate.muteClicked(false);
                }
                break;
            }
            case R.id.holdButton: {
                // Hold toggles on the call's current state: a held call is resumed, and any other
                // call is put on hold.
                boolean isHoldOn = (call.getState() == Call.State.ONHOLD);
                VoiceCallAppLogging.fullScreen_holdCall(call);
                holdClicked(!isHoldOn);
                break;
            }
            case R.id.recordButton: {
                recordstopClicked(call);
                break;
            }
            case R.id.addCallButton: {
                VoiceCallAppLogging.fullScreen_addCall(call);
                if (callButtonDelegate != null) {
                    callButtonDelegate.addCallClicked();
                }
                break;
            }

            case R.id.rttSwitchToVoiceCall: {
                // The requested-RTT flag is cleared only outside VZW, which matches
                // switchToVoiceCallClicked: VZW only hides the RTT screen.
                if(!InCallUIFeature.hasFeature("feature_vzw")){
                    RTTUtil.setRequestedRTT(false);
                }

                switchToVoiceCallClicked();
                break;
            }
            case R.id.extraVolumeButtonDisable:
            case R.id.extraVolumeButtonEnable: {
                VoiceCallAppLogging.fullScreen_extraVolume(call);
                if (callButtonDelegate != null) {
                    // Passes the opposite of the current extra-volume state, so either item of the
                    // pair flips it.
                    callButtonDelegate.extraVolumeClicked(!SoundEffect.isExtraVolOn());
                }
                break;
            }
            // Both switch items call the same bluetooth handler.
            case R.id.switchToHeadsetButton: {
                if (callButtonDelegate != null) {
                    callButtonDelegate.bluetoothClicked();
                }
                break;
            }
            case R.id.switchToPhoneButton: {
                if (callButtonDelegate != null) {
                    callButtonDelegate.bluetoothClicked();
                }
                break;
            }
            case R.id.speakerEnable:
            case R.id.speakerDisable: {
                if (callButtonDelegate != null) {
                    callButtonDelegate.speakerClicked();
                }
                break;
            }
            case R.id.keypadButton: {
                clickedKeypad(true);
                break;
            }
            case R.id.muteEnable:
            case R.id.muteDisable: {
                if (callButtonDelegate != null) {
                    // Either RTT mute item requests the opposite of the current mute state.
                    callButtonDelegate.muteClicked(!AudioModeProvider.getInstance().getMute());
                }
                break;
            }
            case R.id.viewContactsButton: {
                VoiceCallAppLogging.fullScreen_viewContact(call);
                PackageHelpers.viewContactClicked();
                break;
            }
            case R.id.addContactsButton: {
                VoiceCallAppLogging.fullScreen_addToContact(call);
                PackageHelpers.addToContactClicked();
                break;
            }
            case R.id.sendMessagesButton: {
                VoiceCallAppLogging.fullScreen_sendMessage(call);
                PackageHelpers.launchMessage();
                break;
            }
            case R.id.callTransfer: {
                callTransferClicked();
                break;
            }
            case R.id.pushSoftPhone: {
                SoftPhoneTransferManager.getInstance().showDeviceList();
                break;
            }
            case R.id.emergencyCall: {
                VoiceCallAppLogging.fullScreen_emergencyCall();
                PackageHelpers.launchEmergencyCall();
                break;
            }

            case R.id.oneWayVideoCall: {
                VoiceCallAppLogging.fullScreen_oneWay(call);
                if (callButtonDelegate != null) {
                    callButtonDelegate.oneWayCameraClicked();
                }
                break;
            }
            case R.id.addVoiceUserButton: {
                addVoiceUserClicked();
                break;
            }
            case R.id.send_file_via_filetransfer:{
                launchRcsFileTransfer();
                break;
            }

            case R.id.bt_headset_on:
            case R.id.bt_headset_off:
                VoiceCallAppLogging.fullScreen_bluetooth(call);
                if (callButtonDelegate != null) {
                    callButtonDelegate.bluetoothClicked();
                }
                break;
            // Full TTY mode requests mute if not already muted and calls speakerClicked only when
            // route 8 is active; the RTT soft input is then hidden. Nothing happens without a
            // button delegate.
            case R.id.ttyFullItem: {
                if (callButtonDelegate != null) {
                    if(!AudioModeProvider.getInstance().getMute()) {
                        callButtonDelegate.muteClicked(true);
                    }
                    if (AudioModeProvider.getInstance().isAudio(8)) {
                        callButtonDelegate.speakerClicked();
                    }
                    RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
                    if (rttPresenter != null) {
                        rttPresenter.hideSoftInput(true);
                    }
                }
                break;
            }
            // HCO mode requests mute if not already muted, calls speakerClicked only when route 8
            // is not active, then shows a toast and hides the soft input.
            case R.id.ttyHcoItem: {
                if (callButtonDelegate != null) {
                    if(!AudioModeProvider.getInstance().getMute()) {
                        callButtonDelegate.muteClicked(true);
                    }
                    if(!AudioModeProvider.getInstance().isAudio(8)) {
                        callButtonDelegate.speakerClicked();
                    }
                    InCallUtils.displayToast(R.string.incall_rtt_hco_mode);
                    RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
                    if (rttPresenter != null) {
                        rttPresenter.hideSoftInput(true);
                    }
                }
                break;
            }
            // VCO mode unmutes if muted, calls speakerClicked only when route 8 is active, shows a
            // toast, and passes false to hideSoftInput, unlike the other two modes.
            case R.id.ttyVcoItem: {
                if (callButtonDelegate != null) {
                    if(AudioModeProvider.getInstance().getMute()) {
                        callButtonDelegate.muteClicked(false);
                    }
                    if (AudioModeProvider.getInstance().isAudio(8)) {
                        callButtonDelegate.speakerClicked();
                    }
                    InCallUtils.displayToast(R.string.incall_rtt_vco_mode);
                    RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
                    if (rttPresenter != null) {
                        rttPresenter.hideSoftInput(false);
                    }
                }
                break;
            }
            // Unknown ids are logged and return false so the caller can handle them itself.
            default:
                Log.w(LOG_TAG, "optionsItemSelected:  unexpected View ID " + item.getItemId()
                                + " (MenuItem = '" + item + "')");
                return false;
        }
        return true;
    }

    /**
     * Only acts with RTT support. VZW shows the call card, hides the RTT screen and marks the
     * active call as RTT-hidden. Other builds send an RTT downgrade request for the active call's
     * session while the RTT screen is visible, then clear the temporary RTT capability.
     */
    private void switchToVoiceCallClicked() {
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            Log.d(LOG_TAG, "switchToVoiceCallClicked");
            CallList calllist = CallList.getInstance();
            Call call = calllist.getActiveCall();
            InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

            if (InCallUIFeature.hasFeature("feature_vzw")) {
                inCallActivity.showCallCardFragment(true);
                inCallActivity.displayRTT(false,false);
                if(call != null){
                    call.setRttHidden(true);
                }
            } else {
                // Session id 0 is used when there is no active call or no sec call, and isRttCall
                // then decides for that id.
                int callId = 0;
                if(call != null && call.getSecCall() != null){
                    callId = call.getSecCall().getSessionId();
                }

                if(ImsManagerWrapper.getImsManager().isRttCall(callId) && inCallActivity != null &&
                           inCallActivity.isRttVisible()){
                   RttController.getInstance().sendRequestImsRttUpgrade(callId, false);
                }

                // The temporary RTT flag clears the RTT capability along with itself.
                if (RTTUtil.getTempRTT()) {
                    Log.d(this, "switchToVoice - rtt db is 0");
                    RTTUtil.setRttCapability(false);
                    RTTUtil.setTempRTT(false);
                }
            }
        }
    }

    /**
     * Does nothing without a recorder manager. The logging call runs before toggleRecord and gets
     * the same recorder.
     */
    public void recordstopClicked(Call call) {
        PhoneVoiceRecorderManager recorder = InCallPresenter.getInstance().getRecorderMgr();
        if (recorder != null) {
            VoiceCallAppLogging.fullScreen_record(call, recorder);
            recorder.toggleRecord();
        }
    }

    /**
     * checked true asks for hold and false asks for resume, for the displayed call. A KOR VoLTE PS
     * call whose other party already holds, or a DCM primary emergency call, only shows the error
     * toast.
     */
    public void holdClicked(boolean checked) {
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            if (checked) {
                if (InCallUIFeature.hasFeature("common_volte_kor") && CallTypeUtils.isPSDomain()
                        && call.isTheOtherPartyOnHold()) {
                    InCallUtils.displayToast(R.string.incall_error_supp_service_switch);
                } else if (InCallUIFeature.hasFeature("feature_dcm")
                        && CallTypeUtils.checkPrimaryEmergencyCall()) {
                    InCallUtils.displayToast(R.string.incall_error_supp_service_switch);
                } else {

                    // For an RTT call, both sides' pending messages are flushed, the soft input is
                    // hidden and the outgoing bubble is completed before the hold request goes
                    // out.
                    if (InCallUIFeature.hasFeature("ims_support_rtt")){
                        if (call.getSecCall() != null
                            && ImsManagerWrapper.getImsManager().isRttCall(
                                        call.getSecCall().getSessionId())){
                            ChatMessageList chatList = call.getSecCall().getRttChatList();
                            if (chatList != null) {
                                chatList.updateTheirRTTMessage();
                                chatList.updateMyRTTMessage();
                            }
                            RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
                            if (rttPresenter != null) {
                                rttPresenter.hideSoftInput(true);
                            }
                            RttController.getInstance().onMOBubbleComplete();
                        }
                    }
                    Log.i(LOG_TAG, "Putting the call on hold: " + call);
                    TelecomAdapter.getInstance().holdCall(call.getId());
                }
            } else {
                // Resume is sent without the checks that apply to hold.
                Log.i(LOG_TAG, "Removing the call from hold: " + call);
                TelecomAdapter.getInstance().unholdCall(call.getId());
            }
        }
    }

    /**
     * Follows the same feature order as checkCallTransfer. Jansky and blind-ECT builds open their
     * own transfer screens, as single-top activities in a new task. Any other build asks Telecom
     * for an explicit transfer of the active call, and does nothing when there is none.
     */
    public void callTransferClicked() {
        CallList callList = CallList.getInstance();
        Call call = callList.getActiveCall();

        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            Intent i = new Intent(mContext, JanskyTransferManager.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else if (InCallUIFeature.hasFeature("support_call_transfer_blind_ect")
                || InCallUIConfig.isNEESupportBlindECT()) {
            Intent i = new Intent(mContext, TransferManager.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else if(call != null){
            log("callTransferClicked, callId =  " + call.getId());
            TelecomAdapter.getInstance().explicitCallTransfer(call.getId());
        }
    }

    /**
     * Sends mParticipantUri to the RCS file-transfer activity by explicit class name. When that
     * activity cannot be found, a toast is shown if an InCallActivity exists, and the failure is
     * logged.
     */
    private void launchRcsFileTransfer() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.samsung.rcs",
                    "com.samsung.rcs.filetransfer.TransferContentActivity");
            intent.setAction("com.samsung.rcs.filetransfer.action.FILE_TRANSFER");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // mParticipantUri must have been set by IsActiveRcsFT during menu preparation; this
            // method does not compute it.
            intent.setData(Uri.parse(mParticipantUri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            InCallApp.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            InCallActivity inCallActivity = getSecUiAdapter()
                    .getInCallActivity();
            if (inCallActivity != null) {
                Toast.makeText(inCallActivity, R.string.service_is_unavailable,
                        Toast.LENGTH_LONG).show();
            }
            log("FT Failed - " + e);
        }
    }

    /**
     * Returns true when file transfer is possible with the remote party of a non-conference active
     * or background call. The phone number is taken from the active call only, and the capability
     * query is skipped when no number is found. The query result and the device's own
     * file-transfer capability must both allow it.
     */
    private boolean IsActiveRcsFT() {
        boolean result = false;
        Cursor cursor = null;
        CallList callList = CallList.getInstance();
        Call activeCall = callList.getActiveCall();
        Call bgCall = callList.getBackgroundCall();
        String phnum = RcsShareUI.getInstance().getPhoneNumber(
                InCallApp.getInstance(), activeCall);
        if (!TextUtils.isEmpty(phnum)) {
            // Stored here so launchRcsFileTransfer can reuse the same URI without another lookup.
            mParticipantUri = RcsShareUI.getInstance().generateTelUri(phnum, mContext);
            Uri uri = RcsTransferConstants.SIP_URI.buildUpon().appendPath(mParticipantUri)
                    .build();
            cursor = InCallApp.getInstance().getContentResolver().query(uri,
                RcsTransferConstants.INCALL_SERVICE_PROJECTION, null, null, null);
        }
        // The background call is used only when there is no active call, and a conference call
        // always yields false.
        if (cursor != null && !TextUtils.isEmpty(phnum)) {
            Call call = activeCall;
            if (call == null) {
                call = bgCall;
            }
            if (call != null && !call.isConferenceCall()) {
                result = RcsShareUI.getInstance().isRcsFTAvailable(cursor)
                    && RcsShareUI.getInstance().isOwnCapable(
                        InCallApp.getInstance(),
                        "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\"");
            }
        }
        // The cursor is closed whatever the outcome, including when no call was found.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        return result;
    }

    /**
     * Hides the RTT soft input and then toggles the keypad. Nothing happens when no RTT presenter
     * exists.
     */
    private void clickedKeypad(boolean show){
        RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
        if (rttPresenter != null) {
            rttPresenter.hideSoftInput(true);
            rttPresenter.toggleKeypad();
        }
    }

    private boolean forceToEnableForNetwork(){
        boolean ret = false;
        if(CallTypeUtils.isPSDomain()){
           return ret;
        }

        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = tm.getNetworkType();
        if(networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN){
            Log.d(this, "network type is unknown", true);
        }else{
            Log.d(this, "network type: " + networkType);
            ret = !(networkType == TelephonyManager.NETWORK_TYPE_LTE);
        }
        return ret;
    }
}
