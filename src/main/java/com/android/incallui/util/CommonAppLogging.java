/*
 * Static helpers that record in-call user actions to up to three logging channels: AppLogging,
 * InCallUIAppLogging and SALogging, with each helper choosing which to write. Each event is built
 * from fixed feature codes or localized string resources, plus a screen id from
 * SALogging.getScreenId or getMEPScreenId. Some events also carry a smart call level, a delay or
 * message text. Branches depend on the current call type, InCallUIFeature flags, the easy
 * interaction setting, and whether a call popup or AGIF call service is available. Every string is
 * resolved through InCallApp's application context, so that singleton must exist before any helper
 * runs.
 */
package com.android.incallui.util;

import android.content.Context;
import android.telecom.CallAudioState;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.widget.incomingwidget.IncomingCallImageHandle;

public class CommonAppLogging {

    /**
     * Writes only an SA event, passing the rejected call notification string where other helpers
     * pass a computed screen id.
     */
    public static void dismissRejectedCallNotification(){
        SALogging.sendSAEventLog(getString(R.string.Rejected_call_notification),
                getString(R.string.Dismiss));
    }

    /**
     * The screen id comes from the call with screen type 0, and only the SA channel is written.
     */
    public static void endCall_addReminder(Call call){
        SALogging.sendSAEventLog(SALogging.getScreenId(call,
                0),
                getString(R.string.Add_Reminder));
    }
    /**
     * Writes all three channels: the EVCB/ECCO feature code, a VOEB entry, and an SA event whose
     * screen id comes from the call.
     */
    public static void endCall_addToContact(Call call){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "EVCB",
                "ECCO");
        InCallUIAppLogging.insertLog(
                getContext(), "VOEB", "Add to contact");
        SALogging.sendSAEventLog(SALogging.getScreenId(call,
                0),
                getString(R.string.Contact_Add_to));
    }
    /**
     * The InCallUIAppLogging entry and the SA event are chosen independently. The entry depends
     * only on support_spam_call. The SA event depends first on isUnblock and then on each feature
     * flag separately. When not unblocking, a device with both support_spam_call and
     * support_smart_call sends two SA events, and one with neither flag sends none.
     */
    public static void endCall_blockNumber(Call call, boolean isUnblock){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "EVOC",
                "EBBT");

        if (InCallUIFeature.hasFeature("support_spam_call")) {
            InCallUIAppLogging.insertLog(
                    getContext(),
                    "IDUN", "Add to block list");
        } else {
            InCallUIAppLogging.insertLog(
                    getContext(), "VOEB", "Block number");
            // The smart block level is recorded only on the branch without support_spam_call.
            SmartCallUtil.setSmartBlockSpamLevelAppLogging(getContext());
        }

        if(isUnblock){
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(call, 0),
                    getString(R.string.Unblock_number));
        } else {
            if (InCallUIFeature.hasFeature("support_spam_call"))
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(call, 0),
                    getString(R.string.Add_to_black_list));
            if (InCallUIFeature.hasFeature("support_smart_call"))
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(call, 0),
                    getString(R.string.Block_number));
        }
    }
    public static void endCall_messageButton(Call call){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "EVCB", "EMSG");

        // VIEB versus VOEB comes from the no-argument CallTypeUtils.isVideoCall check, not from
        // the call passed in.
        String name = CallTypeUtils.isVideoCall() ? "VIEB" : "VOEB";
        InCallUIAppLogging.insertLog(
                getContext(), name, "Message");
        SALogging.sendSAEventLog(SALogging
                        .getScreenId(call, 0),
                getString(R.string.Send_message));
    }
    /**
     * With support_spam_call, the InCallUIAppLogging text is the same IDUN "Add to block list"
     * entry used for blocking. The two SA events are guarded by separate ifs, so both, one or none
     * may be sent.
     */
    public static void endCall_reportNumber(Call call){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "EVOC", "ERBT");
        if (InCallUIFeature.hasFeature("support_spam_call")) {
            InCallUIAppLogging.insertLog(
                    getContext(),
                    "IDUN", "Add to block list");
        } else {
            InCallUIAppLogging.insertLog(
                    getContext(), "VOEB", "Report number");
            SmartCallUtil.setSmartReportSpamLevelAppLogging(getContext());
        }

        if (InCallUIFeature.hasFeature("support_spam_call"))
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(call, 0),
                    getString(R.string.Report_spamnumber));
        if (InCallUIFeature.hasFeature("support_smart_call"))
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(call, 0),
                    getString(R.string.Report_number));
    }

    /**
     * Writes all three channels. As with the message button, the InCallUIAppLogging name follows
     * the current call type.
     */
    public static void endCall_videoCallButton(Call call){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "EVCB", "EVIC");
        String name = CallTypeUtils.isVideoCall() ? "VIEB" : "VOEB";
        InCallUIAppLogging.insertLog(getContext(),
                name, "Video call");
        SALogging.sendSAEventLog(SALogging
                        .getScreenId(call, 0),
                getString(R.string.Make_Video_call));
    }

    /**
     * The InCallUIAppLogging name is always VOEB here, whatever the call type.
     */
    public static void endCall_viewContact(Call call){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "EVCB", "EVCO");
        InCallUIAppLogging.insertLog(getContext(), "VOEB",
                "View contact");
        SALogging.sendSAEventLog(SALogging
                        .getScreenId(call, 0),
                getString(R.string.Contact_View));
    }

    /**
     * When support_smart_call is on and the smart call state is above 0, the SA event carries the
     * level SALogging.getSmartCallLevel derives from that state. For example, state 0 or the
     * feature off sends the plain two-argument event.
     */
    public static void endCall_voiceCallButton(Call call){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "EVCB", "EVOC");

        String name = CallTypeUtils.isVideoCall() ? "VIEB" : "VOEB";
        InCallUIAppLogging.insertLog(getContext(), name,
                "Voice call");

        if (InCallUIFeature.hasFeature("support_smart_call")
                && (SmartCallUtil.getSmartCallState() > 0)) {
            SALogging.sendSAEventLog(
                    SALogging.getScreenId(call, 0),
                    getString(R.string.Make_Voice_call),
                    SALogging.getSmartCallLevel(
                            SmartCallUtil.getSmartCallState()));
        }
        else {
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(call, 0),
                    getString(R.string.Make_Voice_call));
        }
    }

    /**
     * Unlike endCall_voiceCallButton, this never attaches a smart call level.
     */
    public static void endCall_voiceCallSim1Button(Call call){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "EVCB", "EVOC");
        String name = CallTypeUtils.isVideoCall() ? "VIEB" : "VOEB";
        InCallUIAppLogging.insertLog(getContext(), name,
                "Voice call");
        SALogging.sendSAEventLog(SALogging
                        .getScreenId(call, 0),
                getString(R.string.Make_Voice_call));
    }

    /**
     * Matches the SIM1 variant except for the SA action string, which names SIM2.
     */
    public static void endCall_voiceCallSim2Button(Call call){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "EVCB", "EVOC");
        String name = CallTypeUtils.isVideoCall() ? "VIEB" : "VOEB";
        InCallUIAppLogging.insertLog(getContext(), name,
                "Voice call");
        SALogging.sendSAEventLog(SALogging
                        .getScreenId(call, 0),
                getString(R.string.Make_Voice_call_SIM2));
    }

    /**
     * Uses the call-less getScreenId overload with screen type 0.
     */
    public static void fullScreen_moreOption(){
        SALogging.sendSAEventLog(SALogging
                        .getScreenId(0),
                getString(R.string.More_options));
    }

    /**
     * The popup check comes first, so when a call popup service exists the AGIF service is not
     * consulted. For example, no popup and an available AGIF service gives screenType 2. The delay
     * in minutes is sent as the SA event's extra value.
     */
    public static void incomingCall_addReminder(Call call, long delayTimeInMinute){
        // Screen type: 0 full screen, 1 call popup, 2 AGIF call service
        int screenType = 0;
        if (InCallPresenter.getInstance().getCallPopupService() != null) {
            screenType = 1;
        } else if (AgifCallServiceUtils.isAvailableAgifCallService(getContext())) {
            screenType = 2;
        }

        SALogging.sendSAEventLog(SALogging.getScreenId(call, screenType),
                getString(R.string.Add_remainder), delayTimeInMinute);
    }
    /**
     * The action starts as the slide variant for the call type and is replaced by the tap variant
     * only when both easy interaction and easy touch mode are on. For example, a voice call with
     * both on sends Answer_Voice_by_tap. Only video answers add an InCallUIAppLogging entry, while
     * AppLogging always gets ICAB with no extra field.
     */
    public static void incomingCall_answer(){
        String AppLogMessage = null;
        boolean isVideoCall = CallTypeUtils.isVideoCall();
        if (isVideoCall) {
            AppLogMessage = "Answer video";
            InCallUIAppLogging.insertLog(getContext(), "IVIA",
                    AppLogMessage);
        }
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "ICAB");

        String screenId = SALogging.getScreenId(0);
        String action;
        if (isVideoCall) {
            action = getString(R.string.Answer_Video_by_slide);
        } else {
            action = getString(R.string.Answer_Voice_by_slide);
        }
        if (InCallUISystemDB.isEasyInteraction()
                && IncomingCallImageHandle.getEasyTouchModeEnabled()) { // one tap answer
            if (isVideoCall) {
                action = getString(R.string.Answer_Video_by_tap);
            }
            else {
                action = getString(R.string.Answer_Voice_by_tap);
            }
        }

        if (InCallUIFeature.hasFeature("support_smart_call")
                && (SmartCallUtil.getSmartCallState() > 0)) {
            SALogging.sendSAEventLog(screenId, action,
                    SALogging.getSmartCallLevel(
                            SmartCallUtil.getSmartCallState()));
        }
        else {
            SALogging.sendSAEventLog(screenId, action);
        }

    }
    public static void incomingCall_blockNumber(){
        SALogging.sendSAEventLog(SALogging
                        .getScreenId(0),
                getString(R.string.Block_number));
    }

    public static void incomingCall_blockReportNumberBySlide(){
        SALogging.sendSAEventLog(SALogging
                        .getScreenId(0),
                getString(R.string.Block_Report_number_by_slide));
    }
    public static void incomingCall_closeBlockReportNumberBySlide(){
        SALogging.sendSAEventLog(SALogging
                .getScreenId(0),
                getString(R.string.Close_Block_Report_number_by_slide));
    }
    /**
     * The screen type is 2 when the agif_reject_service feature flag is set and 0 otherwise. This
     * checks the feature flag rather than whether the AGIF call service is currently available.
     */
    public static void incomingCall_closeSendMessageBySlide(){
        if (InCallUIFeature.hasFeature(
                "agif_reject_service")) {
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(2),
                    getString(R.string.Close_Send_message_by_slide));
        } else {
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(0),
                    getString(R.string.Close_Send_message_by_slide));
        }
    }
    /**
     * The tap variant replaces the slide text for any call type when both easy settings are on.
     * Only video calls add the IVID "Decline" entry.
     */
    public static void incomingCall_decline(){
        if (CallTypeUtils.isVideoCall()) {
            InCallUIAppLogging.insertLog(
                    getContext(), "IVID",
                    "Decline");
        }
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "ICRB");

        String screenId = SALogging.getScreenId(0);
        String action = getString(R.string.Decline_by_slide);
        if (InCallUISystemDB.isEasyInteraction()
                && IncomingCallImageHandle.getEasyTouchModeEnabled()) { // one tap answer
            action = getString(R.string.Decline_by_tap);
        }

        if (InCallUIFeature.hasFeature("support_smart_call")
                && (SmartCallUtil.getSmartCallState() > 0)) {
            SALogging.sendSAEventLog(screenId, action,
                    SALogging.getSmartCallLevel(
                            SmartCallUtil.getSmartCallState()));
        } else {
            SALogging.sendSAEventLog(screenId, action);
        }
    }
    /**
     * Exactly one SA event is sent: the spam variant when support_spam_call is set, otherwise the
     * plain report string.
     */
    public static void incomingCall_reportNumber(){
        if (InCallUIFeature.hasFeature("support_spam_call"))
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(0),
                    getString(R.string.Report_spamnumber));
        else
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(0),
                    getString(R.string.Report_number));
    }
    /**
     * The video check uses the passed call here, unlike the no-argument check used in most
     * helpers. The screen type is 2 only when the AGIF call service is available right now.
     */
    public static void incomingCall_sendCustomMessage(Call call){
        if (CallTypeUtils.isVideoCall(call)) {
            InCallUIAppLogging.insertLog(
                    getContext(), "IVID",
                    "Decline custom");
        }
        if (AgifCallServiceUtils.isAvailableAgifCallService(getContext())) {
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(2),
                    getString(R.string.Send_custom_message));
        } else {
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(0),
                    getString(R.string.Send_custom_message));
        }
    }
    /**
     * The message text is sent as the SA event's extra value. The AppLogging ICRM entry is written
     * for every call type, not only video.
     */
    public static void incomingCall_sendMessage(Call call, String text){
        if (CallTypeUtils.isVideoCall(call)) {
            InCallUIAppLogging.insertLog(
                    getContext(), "IVID",
                    "Decline message");
        }
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "ICRM");
        if (AgifCallServiceUtils.isAvailableAgifCallService(getContext())) {
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(2),
                    getString(R.string.Send_preset_message), text);
        } else {
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(0),
                    getString(R.string.Send_preset_message), text);
        }
    }
    /**
     * With agif_reject_service set, the smart call level is never attached; only the screen-type-0
     * path considers it.
     */
    public static void incomingCall_sendMessageBySlide(){
        if (InCallUIFeature.hasFeature(
                "agif_reject_service")) {
            SALogging.sendSAEventLog(SALogging
                            .getScreenId(2),
                    getString(R.string.Send_message_by_slide));
        } else {
            if (InCallUIFeature.hasFeature("support_smart_call")
                    && (SmartCallUtil.getSmartCallState() > 0)) {
                SALogging.sendSAEventLog(
                        SALogging.getScreenId(0),
                        getString(R.string.Send_message_by_slide),
                        SALogging.getSmartCallLevel(
                                SmartCallUtil.getSmartCallState()));
            }
            else {
                SALogging.sendSAEventLog(SALogging
                                .getScreenId(0),
                        getString(R.string.Send_message_by_slide));
            }
        }
    }
    /**
     * Sends a setting log rather than an event, reporting On or Off from the add-reminder system
     * setting.
     */
    public static void insertStatusLogging(){
        String addReminderStatus = "On";
        if (!InCallUISystemDB.getAddReminder()) {
            addReminderStatus = "Off";
        }

        SALogging.sendSASettingLog(
                getString(R.string.Reminder_Status),
                addReminderStatus);
    }

    /**
     * Each mep_ helper sends one SA event whose screen id depends only on whether the view is
     * expanded. They write nothing to the other two channels.
     */
    public static void mep_addCall(boolean isExpandView){
        SALogging.sendSAEventLog(SALogging.getMEPScreenId(isExpandView),
                getString(R.string.Add_call));
    }
    public static void mep_addToContact(boolean isExpandView){
        SALogging.sendSAEventLog(SALogging.getMEPScreenId(isExpandView),
                getString(R.string.Contact_Add_to));
    }
    public static void mep_callButton(boolean isExpandView){
        SALogging.sendSAEventLog(SALogging.getMEPScreenId(isExpandView),
                getString(R.string.Make_Voice_call));
    }
    public static void mep_maximize(boolean isExpandView){
        SALogging.sendSAEventLog(SALogging.getMEPScreenId(isExpandView),
                getString(R.string.Maximize_to_full_screen));
    }
    public static void mep_messageButton(boolean isExpandView){
        SALogging.sendSAEventLog(SALogging.getMEPScreenId(isExpandView),
                getString(R.string.Send_message));
    }
    public static void mep_pullCall(boolean isExpandView){
        SALogging.sendSAEventLog(SALogging.getMEPScreenId(isExpandView),
                getString(R.string.MEP_pull_call));
    }
    public static void mep_videocallButton(boolean isExpandView){
        SALogging.sendSAEventLog(SALogging.getMEPScreenId(isExpandView),
                getString(R.string.Make_Video_call));
    }
    public static void mep_viewContact(boolean isExpandView){
        SALogging.sendSAEventLog(SALogging.getMEPScreenId(isExpandView),
                getString(R.string.Contact_View));
    }

    /**
     * Writes AppLogging and InCallUIAppLogging only; no SA event is sent.
     */
    public static void miniCall_answer(){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "MICA");
        InCallUIAppLogging.insertLog(getContext(), "MICL",
                "Answer voice");
    }
    /**
     * Like dismissRejectedCallNotification, passes the rejected call notification string where a
     * screen id would go.
     */
    public static void miniCall_blockNumber(){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "RCNB");
        SALogging.sendSAEventLog(
                getString(R.string.Rejected_call_notification),
                getString(R.string.Block_number));
    }
    public static void miniCall_endCall(){
        // Marks the mini call end in AppLogging before sending the SA event with screen type 4,
        // the type the mini-call SA events pass.
        AppLogging.setMiniCallEnd(true);
        SALogging.sendSAEventLog(SALogging.getScreenId(4),
                getString(R.string.End_call));
    }
    /**
     * Incoming takes precedence over dialing, and dialing over video; anything else stays MDVO.
     * call.getState is read without a null check, so call must be non-null.
     */
    public static void miniCall_maximize(Call call){
        String appLogName = "MDVO";
        if (Call.State.isIncoming(call.getState())) {
            appLogName = "MICL";
        }else if (Call.State.isDialing(call.getState())) {
            appLogName = "MOCL";
        }else if (CallTypeUtils.isVideoCall()) {
            appLogName = "MDVT";
        }
        InCallUIAppLogging.insertLog(getContext(), appLogName,
                "Maximize");
        SALogging.sendSAEventLog(
                SALogging.getScreenId(call, 4),
                getString(R.string.Maximize_to_full_screen));
    }
    /**
     * The labels are the inverse of the state read here: currently muted yields "Mute off" and
     * Mute_Off. They describe the new state only if this runs before the mute toggle takes effect.
     */
    public static void miniCall_mute(Call call){
        boolean isMute = AudioModeProvider.getInstance().getMute();

        AppLogging.insertLog(getContext(),
                "com.android.incallui", "MDCM");
        String appLogName = "MDVO";
        if (CallTypeUtils.isVideoCall()) {
            appLogName = "MDVT";
        }

        String muteValue = isMute ? "Mute off" : "Mute on";
        InCallUIAppLogging.insertLog(getContext(), appLogName,
                muteValue);
        SALogging.sendSAEventLog(
                SALogging.getScreenId(4),
                isMute ? getString(R.string.Mute_Off)
                        : getString(R.string.Mute_On));
    }
    /**
     * Like miniCall_answer, this writes no SA event.
     */
    public static void miniCall_reject(){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "MICR");
        InCallUIAppLogging.insertLog(getContext(), "MICL",
                "Decline");
    }
    /**
     * Same shape as miniCall_blockNumber, with the RCNR code and the report string.
     */
    public static void miniCall_reportNumber(){
        AppLogging.insertLog(getContext(),
                "com.android.incallui", "RCNR");
        SALogging.sendSAEventLog(
                getString(R.string.Rejected_call_notification),
                getString(R.string.Report_number));
    }
    public static void miniCall_resume(){
        SALogging.sendSAEventLog(SALogging.getScreenId(4),
                getString(R.string.Hold_Off_Resume_call));
    }
    /**
     * call may be null; a null or non-dialing call falls through to the video check. The speaker
     * labels follow the same inverse rule as mute: speaker on now logs "Speaker off".
     */
    public static void miniCall_speaker(Call call){

        boolean isSpeaker = false;
        // 8 is the speaker audio route
        if (CallAudioState.ROUTE_SPEAKER == AudioModeProvider.getInstance().getAudioMode()) {
            isSpeaker = true;
        }

        AppLogging.insertLog(getContext(),
                "com.android.incallui", "MDCS");
        String snapshotTitle = null;
        if (call != null && Call.State.isDialing(call.getState())) {
            snapshotTitle= "MOCL";
        } else if (CallTypeUtils.isVideoCall()) {
            snapshotTitle = "MDVT";
        } else {
            snapshotTitle = "MDVO";
        }

        String speakerStatus = isSpeaker ? "Speaker off" : "Speaker on";
        InCallUIAppLogging.insertLog(getContext(), snapshotTitle,
                speakerStatus);
        SALogging.sendSAEventLog(
                SALogging.getScreenId(4),
                isSpeaker ? getString(R.string.Speaker_Off)
                        : getString(R.string.Speaker_On));
    }

    // utils
    public static Context getContext(){
        // Every helper resolves its context here on each call rather than caching it.
        return InCallApp.getInstance().getApplicationContext();
    }
    public static String getString(int resId){
        // Resolves a string resource through the application context, so the text follows the
        // app's current locale.
        return getContext().getString(resId);
    }
}
