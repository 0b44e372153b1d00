/*
 * Turns video-call UI actions into usage log entries. Each action method is called at the point of
 * a user action and writes to up to three sinks: AppLogging.insertLog with the package name and
 * one or two codes, InCallUIAppLogging.insertLog with a code and a text label, and
 * SALogging.sendSAEventLog with a screen id and an event id. Screen ids usually come from the
 * current Call.State or from the call's SecVideoState, and every label is a resource string
 * resolved through the application context. Two static fields carry state between calls:
 * sIsFullScreen, which cleanViewEnter writes and getScreenIdForCleanMode reads, and sRotation,
 * which orientationMode uses so that it reports only rotation changes and which resetRotationValue
 * clears.
 */
package com.android.incallui.util;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.widget.incomingwidget.IncomingCallImageHandle;

public class VideoCallAppLogging {
    /**
     * Last display rotation seen by orientationMode, as a Surface.ROTATION_* value. It starts at 0
     * (ROTATION_0), so a first call in portrait sends no orientation event, and resetRotationValue
     * puts it back to 0.
     */
    private static int sRotation = 0;
    /**
     * Whether clean full-screen view was last entered. Only cleanViewEnter writes it, and
     * getScreenIdForCleanMode reads it to swap the during-call screen id for a clean-view one.
     */
    private static boolean sIsFullScreen = false;

    /**
     * The SA event variant needs both InCallUISystemDB.isEasyInteraction and
     * IncomingCallImageHandle.getEasyTouchModeEnabled to return true for the tap label; otherwise
     * the slide label is sent.
     */
    public static void incomingCall_answerVoice() {
        // Uses the InCallUIAppLogging overload without a Context, unlike most methods here, which
        // pass getContext().
        InCallUIAppLogging.insertLog("IVIA", "Answer voice");

        if (InCallUISystemDB.isEasyInteraction()
                && IncomingCallImageHandle.getEasyTouchModeEnabled()) {
            SALogging.sendSAEventLog(getString(R.string.Incoming_video_call),
                    getString(R.string.Answer_Voice_by_tap));
        } else {
            SALogging.sendSAEventLog(getString(R.string.Incoming_video_call),
                    getString(R.string.Answer_Voice_by_slide));
        }
    }

    /**
     * Same tap-versus-slide choice as incomingCall_answerVoice, with the video-answer labels.
     */
    public static void incomingCall_answerVideo() {
        InCallUIAppLogging.insertLog("IVIA", "Answer video");

        if (InCallUISystemDB.isEasyInteraction()
                && IncomingCallImageHandle.getEasyTouchModeEnabled()) {
            SALogging.sendSAEventLog(getString(R.string.Incoming_video_call),
                    getString(R.string.Answer_Video_by_tap));
        } else {
            SALogging.sendSAEventLog(getString(R.string.Incoming_video_call),
                    getString(R.string.Answer_Video_by_slide));
        }
    }

    /**
     * Sends the end-call event only for states that have a matching screen. CONNECTING or DIALING
     * map to the outgoing screen and ACTIVE or ONHOLD to the during-call screen. Any other state,
     * INCOMING for example, leaves screenId null, and nothing is sent.
     */
    public static void end_call(int state) {
        String screenId = null;
        if (state == Call.State.CONNECTING || state == Call.State.DIALING) {
            screenId = getString(R.string.Outgoing_video_call);
        } else if (state == Call.State.ACTIVE || state == Call.State.ONHOLD) {
            screenId = getString(R.string.During_video_call);
        }
        if (screenId != null) {
            SALogging.sendSAEventLog(screenId, getString(R.string.End_call));
        }
    }

    /**
     * The AppLogging entry is written for every state. The InCallUI entry and the SA event follow
     * only for INCOMING or DIALING, and the two ifs cannot both match because state holds one
     * value.
     */
    public static void hideMe(int state) {
        String screenId = null;
        AppLogging.insertLog(getContext(), "com.android.incallui", "VICH");
        if (state == Call.State.INCOMING) {
            InCallUIAppLogging.insertLog(getContext(), "IVIB", "Hide me");
            screenId = getString(R.string.Incoming_video_call);
        }
        if (state == Call.State.DIALING) {
            InCallUIAppLogging.insertLog(getContext(), "OVIB", "Hide me");
            screenId = getString(R.string.Outgoing_video_call);
        }
        if (screenId != null) {
            SALogging.sendSAEventLog(screenId, getString(R.string.Me_Hide));
        }
    }

    /**
     * Mirror of hideMe with the show labels and the same state rules.
     */
    public static void showMe(int state) {
        String screenId = null;
        AppLogging.insertLog(getContext(), "com.android.incallui", "VICS");
        if (state == Call.State.INCOMING) {
            InCallUIAppLogging.insertLog(getContext(), "IVIB", "Show me");
            screenId = getString(R.string.Incoming_video_call);

        }
        if (state == Call.State.DIALING) {
            InCallUIAppLogging.insertLog(getContext(), "OVIB", "Show me");
            screenId = getString(R.string.Outgoing_video_call);
        }
        if (screenId != null) {
            SALogging.sendSAEventLog(screenId, getString(R.string.Me_Show));
        }
    }

    /**
     * Reads the call picked by VideoCallUtils.getCallForVT and its adapter's latest camera id.
     * When no such call exists, nothing is logged at all.
     */
    public static void switchCamera() {
        String screenId = null;
        Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
        if (call != null) {
            int state = call.getState();
            int cameraId = call.getVideoAdapter().getLatestCameraId();
            String cameraSpecifier = null;
            // Camera id 1 maps to the front-camera label and 0 to the rear one. Any other id
            // leaves cameraSpecifier null, so the AppLogging and InCallUI entries are still
            // written below but the SA event is skipped.
            if (cameraId == 1) {
                cameraSpecifier = getString(R.string.Switch_to_front_cam);
            } else if (cameraId == 0) {
                cameraSpecifier = getString(R.string.Switch_to_rear_cam);
            }

            // Written for any state of a found call, before the state checks decide the screen.
            AppLogging.insertLog(getContext(), "com.android.incallui", "VISC");

            if (state == Call.State.DIALING || state == Call.State.CONNECTING) {// outgoing
                InCallUIAppLogging.insertLog(getContext(), "OVIB", "Switch");
                screenId = getString(R.string.Outgoing_video_call);
            } else if (state == Call.State.ACTIVE || state == Call.State.ONHOLD) {
                InCallUIAppLogging.insertLog(getContext(), "DVIC", "Switch");
                screenId = getString(R.string.During_video_call);
            } else if (state == Call.State.INCOMING) {
                screenId = getString(R.string.Incoming_video_call);
            }
            if (screenId != null && cameraSpecifier != null) {
                SALogging.sendSAEventLog(screenId, cameraSpecifier);
            }
        }
    }

    /**
     * Picks the screen from the call's SecVideoState. A received upgrade request logs Accept on
     * the receiving screen; anything else logs Video on the sending screen. A null call logs
     * nothing.
     */
    public static void modify_accept(Call call) {
        String screenId = null;
        String eventId = null;
        if (call != null) {
            if (SecVideoState.isModifyReceive(call.getSecVideoState())) {
                screenId = getString(R.string.Upgrade_request_receiving);
                eventId = getString(R.string.Accept);
            } else {
                screenId = getString(R.string.Upgrade_request_sending);
                eventId = getString(R.string.Video);
            }
            if (screenId != null && eventId != null) {
                SALogging.sendSAEventLog(screenId, eventId);
            }
        }
    }

    public static void modify_decline(Call call) {
        if (call != null) {
            String screenId = null;
            String eventId = null;
            int state = call.getSecVideoState();
            boolean isReceive = SecVideoState.isModifyReceive(state);
            boolean voiceToPrev = SecVideoState.fromVoice(state);
            // Only a received request that started from voice counts as a decline on the receiving
            // screen, and its event depends on the target: one-way gives Decline, two-way gives
            // Voice. If SecVideoState reports neither target, eventId stays null and the check
            // below drops the event. Every other case, including a received request that did not
            // start from voice, is logged as Cancel on the sending screen.
            if (isReceive && voiceToPrev) {
                screenId = getString(R.string.Upgrade_request_receiving);
                if (SecVideoState.toOneWay(call.getSecVideoState())) {
                    eventId = getString(R.string.Decline);
                } else if (SecVideoState.toTwoWay(call.getSecVideoState())) {
                    eventId = getString(R.string.Voice);
                }

            } else {
                screenId = getString(R.string.Upgrade_request_sending);
                eventId = getString(R.string.Cancel);
            }
            if (screenId != null && eventId != null) {
                SALogging.sendSAEventLog(screenId, eventId);
            }
        }
    }

    /**
     * This method and the next two send a fixed event on the receiving-upgrade screen with no
     * state check.
     */
    public static void modify_stay_on_voice() {
        SALogging.sendSAEventLog(getString(R.string.Upgrade_request_receiving),
                getString(R.string.Stay_on_voice));
    }

    public static void modify_change_to_video() {
        SALogging.sendSAEventLog(getString(R.string.Upgrade_request_receiving),
                getString(R.string.Change_to_video));
    }

    public static void modify_change_to_oneway_video() {
        SALogging.sendSAEventLog(getString(R.string.Upgrade_request_receiving),
                getString(R.string.Change_to_oneway_video));
    }

    /**
     * Closing the cover reports on the clean-mode-adjusted screen id for orientation 0. Opening it
     * reports on a screen chosen by the cover type that AccessoryEventHandler returns.
     */
    public static void isCoverClosed(boolean isCoverClosed) {

        if (isCoverClosed) {
            String screenIdForCleanMode = getScreenIdForCleanMode(0);
            SALogging.sendSAEventLog(screenIdForCleanMode, getString(R.string.Close_cover));
        } else {
            int type = AccessoryEventHandler.getInstance().getCoverType();
            // cover type 1 uses screen 6, other covers use screen 8
            String screenId = SALogging.getScreenId(type == 1 ? 6 : 8);
            SALogging.sendSAEventLog(screenId, getString(R.string.Open_cover));
        }
    }

    public static void cleanViewEnter(boolean isFullScreen) {
        // Entering clean view uses the plain screen id for orientation 0 directly, since the flag
        // is still false at this point.
        if (isFullScreen) {
            SALogging.sendSAEventLog(
                    SALogging.getScreenId(0), getString(R.string.Clean_view_Enter));
        } else {
            SALogging.sendSAEventLog(getScreenIdForCleanMode(0),
                    getString(R.string.Clean_view_Exit));
        }
        // Stored only after the event is sent, and the order matters. On exit,
        // getScreenIdForCleanMode still sees the true flag left by the matching enter, so the exit
        // event lands on the clean-view screen rather than the plain one.
        sIsFullScreen = isFullScreen;
    }

    /**
     * Starts from SALogging.getScreenId for the given orientation and swaps it only when three
     * things hold: a call to display exists, sIsFullScreen is true, and the id equals the
     * during-video-call string. CallTypeUtils.isOneWayVideo then picks the one-way or two-way
     * clean-view string. Example: in clean view with a one-way call, a during-call id becomes the
     * one-way clean-view id, while an outgoing-call id comes back unchanged.
     */
    public static String getScreenIdForCleanMode(int orientation) {
        String screenId = SALogging.getScreenId(orientation);
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call != null && sIsFullScreen) {
            String duringCall = getString(R.string.During_video_call);
            // Compared by value with equals, because the id is checked against a freshly resolved
            // resource string.
            if (screenId != null && duringCall != null && screenId.equals(duringCall)) {
                if (CallTypeUtils.isOneWayVideo(call)) {
                    screenId = getString(R.string.During_video_call_1way_clean_view);
                } else {
                    screenId = getString(R.string.During_video_call_clean_view);
                }
            }
        }
        return screenId;
    }

    /**
     * PIP moves go through the clean-mode adjustment, so they are reported on the clean-view
     * screen while full screen is on.
     */
    public static void movePip() {
        SALogging.sendSAEventLog(getScreenIdForCleanMode(0), getString(R.string.Move_PIP));
    }

    /**
     * Sends an orientation event only when the display rotation differs from the last one seen,
     * then records the new rotation. A null activity changes nothing, sRotation included.
     */
    public static void orientationMode(Activity activity) {

        String screenId = getScreenIdForCleanMode(0);
        String orientationMode = null;
        if (activity != null) {
            int angle = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();
            // Both 90 and 270 count as landscape; 0 and any other value fall through to portrait.
            if (angle == Surface.ROTATION_90 || angle == Surface.ROTATION_270) {
                orientationMode = "Landscape";
            } else if (angle == Surface.ROTATION_180) {
                orientationMode = "Upsidedown";
            } else {
                orientationMode = "Portrait";
            }

            if (screenId != null && orientationMode != null) {
                // Example: from sRotation 0, rotating to ROTATION_90 (1) sends Landscape and
                // stores 1. A further call at 1 sends nothing, and a later return to 0 sends
                // Portrait.
                if (sRotation != angle) {
                    SALogging
                            .sendSAEventLog(screenId, getString(R.string.Orientation_mode),
                                    orientationMode);
                }
            }
            // Stored even when screenId is null, so a change seen while no screen id is available
            // is never reported afterwards.
            sRotation = angle;
        }
    }

    /**
     * The state argument picks the label: 8 gives speaker off and any other value speaker on. The
     * call's own state then picks the screen and the InCallUI code. A null call, or a call not in
     * CONNECTING, DIALING, ACTIVE or ONHOLD, logs nothing.
     */
    public static void clickSpeaker(Call call, int state) {
        if (call != null) {
            int callstate = call.getState();
            String speakerstate = null;
            String screenId = null;
            String insertSpeakerState = null;

            if (state == 8) {
                speakerstate = getString(R.string.Speaker_Off);
                insertSpeakerState = "Speaker off";
            } else {
                speakerstate = getString(R.string.Speaker_On);
                insertSpeakerState = "Speaker on";
            }

            if (callstate == Call.State.CONNECTING || callstate == Call.State.DIALING) {
                screenId = getString(R.string.Outgoing_video_call);
                InCallUIAppLogging.insertLog(getContext(), "OVIB",
                        insertSpeakerState);
            } else if (callstate == Call.State.ACTIVE || callstate == Call.State.ONHOLD) {
                screenId = getString(R.string.During_video_call);
                InCallUIAppLogging.insertLog(getContext(), "DVIC",
                        insertSpeakerState);
            }

            if (screenId != null && speakerstate != null) {
                SALogging.sendSAEventLog(screenId, speakerstate);
            }
        }
    }

    /**
     * The multiparty actions share one screen and write an InCallUI entry plus an SA event, with
     * no state check.
     */
    public static void multipartyCall_dropParticipant() {
        InCallUIAppLogging.insertLog(getContext(), "DVIM", "Drop");
        SALogging.sendSAEventLog(getString(R.string.Multiparty_video_call),
                getString(R.string.Drop_participant));
        
    }

    /**
     * isHide true logs the hide labels; false logs the manage and show labels.
     */
    public static void multipartyCall_manageConference(boolean isHide) {
        if (isHide) {
            InCallUIAppLogging.insertLog(getContext(), "DVIM", "Hide");
            SALogging.sendSAEventLog(getString(R.string.Multiparty_video_call),
                    getString(R.string.Manage_conference_Hide));
        } else {
            InCallUIAppLogging.insertLog(getContext(), "DVIM", "Manage");
            SALogging.sendSAEventLog(getString(R.string.Multiparty_video_call),
                    getString(R.string.Manage_conference_Show));
        }
        
    }

    public static void multipartyCall_swapCall() {
        InCallUIAppLogging.insertLog(getContext(), "DVIM", "Swap");
        SALogging.sendSAEventLog(getString(R.string.Multiparty_video_call),
                getString(R.string.Swap_call));
    }

    public static void multipartyCall_mergeCall() {
        InCallUIAppLogging.insertLog(getContext(), "DVIM", "Merge");
        SALogging.sendSAEventLog(getString(R.string.Multiparty_video_call),
                getString(R.string.Merge_call));
    }

    /**
     * Application context from the InCallApp singleton. Every resource lookup and every
     * Context-taking log overload in this class goes through it.
     */
    public static Context getContext() {
        return InCallApp.getInstance().getApplicationContext();
    }

    public static void duringCall_addCall() {
        InCallUIAppLogging.insertLog(getContext(), "DVIC", "Add call");
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Add_call));
    }

    public static void duringCall_voiceCallDowngrade() {
        InCallUIAppLogging.insertLog(getContext(), "DVIC", "Voice call");
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Voice_call_downgrade));
    }

    /**
     * Writes to all three sinks; the mute flag only changes the text and event labels.
     */
    public static void duringCall_mute(boolean isMute) {
        AppLogging.insertLog(getContext(), "com.android.incallui", "VIMU");
        InCallUIAppLogging.insertLog(getContext(), "DVIC",
                isMute ? "Mute on" : "Mute off");
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                isMute ? getString(R.string.Mute_On) : getString(R.string.Mute_Off));
    }

    /**
     * Sets the last rotation back to 0, so the next orientationMode call compares against
     * portrait. After a reset, a first call in portrait sends nothing, while any other rotation is
     * reported.
     */
    public static void resetRotationValue() {
        sRotation =  0;
    }

    /**
     * Writes the four-argument AppLogging entry, an InCallUI entry and an SA event on the
     * end-video-call screen. endCall_contactAddTo below follows the same pattern with its own
     * codes.
     */
    public static void endCall_contactView() {
        AppLogging.insertLog(getContext(), "com.android.incallui", "EVCB", "ECCO");
        InCallUIAppLogging.insertLog(getContext(), "VOEB", "Add to contact");
        SALogging.sendSAEventLog(getString(R.string.End_video_call),
                getString(R.string.Contact_View));
    }

    public static void endCall_contactAddTo() {
        AppLogging.insertLog(getContext(), "com.android.incallui", "EVCB", "EVCO");
        InCallUIAppLogging.insertLog(getContext(), "VOEB", "View contact");
        SALogging.sendSAEventLog(getString(R.string.End_video_call),
                getString(R.string.Contact_Add_to));
    }

    /**
     * The three CDMA methods share one pattern. The screen depends on whether the SecVideoState is
     * a received modify request, the InCallUI text and the SA event are fixed per method, and a
     * null call logs nothing.
     */
    public static void duringCallCdma_voice(Call call) {
        if (call != null) {
            String screenId = null;
            String eventId = null;
            int state = call.getSecVideoState();
            if (SecVideoState.isModifyReceive(state)) {
                screenId = getString(R.string.Upgrade_request_receiving);
            } else {
                screenId = getString(R.string.Upgrade_request_sending);
            }
            InCallUIAppLogging.insertLog(getContext(), "DVIC", "Voice call");
            eventId = getString(R.string.Voice);
            if (screenId != null && eventId != null) {
                SALogging.sendSAEventLog(screenId, eventId);
            }
        }
    }

    /**
     * Same screen choice as duringCallCdma_voice, with the show-me event.
     */
    public static void duringCallCdma_showMe(Call call) {
        if (call != null) {
            String screenId = null;
            String eventId = null;
            int state = call.getSecVideoState();
            if (SecVideoState.isModifyReceive(state)) {
                screenId = getString(R.string.Upgrade_request_receiving);
            } else {
                screenId = getString(R.string.Upgrade_request_sending);
            }
            InCallUIAppLogging.insertLog(getContext(), "DVIC", "Twoway video call");
            eventId = getString(R.string.Show_me);
            if (screenId != null && eventId != null) {
                SALogging.sendSAEventLog(screenId, eventId);

            }
        }
    }

    /**
     * Same screen choice as duringCallCdma_voice, with the hide-me event.
     */
    public static void duringCallCdma_hideMe(Call call) {
        if (call != null) {
            String screenId = null;
            String eventId = null;
            int state = call.getSecVideoState();
            if (SecVideoState.isModifyReceive(state)) {
                screenId = getString(R.string.Upgrade_request_receiving);
            } else {
                screenId = getString(R.string.Upgrade_request_sending);
            }
            InCallUIAppLogging.insertLog(getContext(), "DVIC", "Oneway video call");
            eventId = getString(R.string.Hide_me);
            if (screenId != null && eventId != null) {
                SALogging.sendSAEventLog(screenId, eventId);
            }
        }
    }

    /**
     * isSwitch picks between the two-way labels and the one-way labels; the screen is always the
     * during-call one.
     */
    public static void duringCallCdma_camera(boolean isSwitch) {
        InCallUIAppLogging
                .insertLog(
                        getContext(),
                        "DVIC",
                        isSwitch ? "Twoway video call" : "Oneway video call");
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                isSwitch ? getString(R.string.Camera) : getString(R.string.Oneway_camera));
    }

    public static void duringCallMenu_more() {
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.More));
    }

    /**
     * The InCallUI code depends on state: outgoing for CONNECTING or DIALING, during-call for
     * ONHOLD or ACTIVE, and any other state skips that entry. The SA event is sent on the
     * during-call screen for every state.
     */
    public static void duringCallMenu_speaker(int state) {
        if (state == Call.State.CONNECTING || state == Call.State.DIALING) {
            InCallUIAppLogging.insertLog(getContext(), "OVIB", "Speaker on");
        } else if (state == Call.State.ONHOLD || state == Call.State.ACTIVE) {
            InCallUIAppLogging.insertLog(getContext(), "DVIC", "Speaker on");
        }
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Speaker_On));
    }

    /**
     * Same state split as duringCallMenu_speaker, plus an AppLogging entry written first for any
     * state.
     */
    public static void duringCallMenu_speakerOff(int state) {
        AppLogging.insertLog(getContext(), "com.android.incallui", "VMLS", "VMSP");
        if (state == Call.State.CONNECTING || state == Call.State.DIALING) {
            InCallUIAppLogging.insertLog(getContext(), "OVIB", "Speaker off");
        } else if (state == Call.State.ONHOLD || state == Call.State.ACTIVE) {
            InCallUIAppLogging.insertLog(getContext(), "DVIC", "Speaker off");
        }
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Speaker_Off));
    }

    /**
     * Record on writes to all three sinks; record off below writes no AppLogging entry.
     */
    public static void duringCallMenu_recordOn() {
        AppLogging.insertLog(getContext(), "com.android.incallui", "VMLS", "VMRV");
        InCallUIAppLogging.insertLog(getContext(), "DVIC", "Record on");
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Record_On));
    }

    public static void duringCallMenu_recordOff() {
        InCallUIAppLogging.insertLog(getContext(), "DVIC", "Record off");
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Record_Off));
    }

    /**
     * The outgoing-image submenu choices send only an SA event.
     */
    public static void duringCallMenu_outGoingImagePreset() {
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Outgoing_image_preset));
    }

    public static void duringCallMenu_OutgoingImageVideo() {
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Outgoing_image_video));
    }

    /**
     * Same state split as duringCallMenu_speaker, with an AppLogging entry written first for any
     * state.
     */
    public static void duringCallMenu_outgoingImage(int state) {
        AppLogging.insertLog(getContext(), "com.android.incallui", "VMLS", "VMOI");
        if (state == Call.State.CONNECTING || state == Call.State.DIALING) {
            InCallUIAppLogging.insertLog(getContext(), "OVIB", "Outgoing image");
        } else if (state == Call.State.ONHOLD || state == Call.State.ACTIVE) {
            InCallUIAppLogging.insertLog(getContext(), "DVIC", "Outgoing image");
        }
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Outgoing_image));
    }

    public static void duringCallMenu_OutgoingImageImage() {
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Outgoing_image_image));
    }

    /**
     * Writes AppLogging and SA entries but no InCallUI entry.
     */
    public static void duringCallMenu_captureImage() {
        AppLogging.insertLog(getContext(), "com.android.incallui", "VMLS", "VMCI");
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Capture_image));
    }

    /**
     * Menu variant that takes no state, so it always uses the during-call code and screen, unlike
     * hideMe(int).
     */
    public static void duringCallMenu_hideMe() {
        AppLogging.insertLog(getContext(), "com.android.incallui", "VMLS", "VMHS");
        InCallUIAppLogging.insertLog(getContext(), "DVIC", "Hide me");
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Me_Hide));
    }

    public static void duringCallMenu_showMe() {
        InCallUIAppLogging.insertLog(getContext(), "DVIC", "Show me");
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.Me_Show));
    }

    /**
     * The AppLogging entry is written for any state, and the InCallUI entry only for the outgoing
     * or active and held states. The SA event depends only on isChecked, with true sending
     * Keypad_Show.
     */
    public static void duringCallMenu_keypad(int state, boolean isChecked) {
        AppLogging.insertLog(getContext(), "com.android.incallui", "VMLS", "VMKP");
        if (state == Call.State.CONNECTING || state == Call.State.DIALING) {
            InCallUIAppLogging.insertLog(getContext(), "OVIB",
                    !isChecked ? "Keypad show"
                            : "Keypad hide");
        } else if (state == Call.State.ONHOLD || state == Call.State.ACTIVE) {
            InCallUIAppLogging.insertLog(getContext(), "DVIC",
                    !isChecked ? "Keypad show"
                            : "Keypad hide");
        }
        if (isChecked) {
            SALogging.sendSAEventLog(getString(R.string.During_video_call),
                    getString(R.string.Keypad_Show));
        } else {
            SALogging.sendSAEventLog(getString(R.string.During_video_call),
                    getString(R.string.Keypad_Hide));
        }
    }

    /**
     * Hold and resume share the InCallUI code and are reported on the during-voice-call screen
     * string.
     */
    public static void duringCallMenu_hold(boolean isHold) {
        if (isHold) {
            InCallUIAppLogging.insertLog(getContext(), "DVIC", "Hold");
            SALogging.sendSAEventLog(getString(R.string.During_voice_call),
                    getString(R.string.Hold_On));
        } else {
            InCallUIAppLogging.insertLog(getContext(), "DVIC", "Resume");
            SALogging.sendSAEventLog(getString(R.string.During_voice_call),
                    getString(R.string.Hold_Off_Resume_call));
        }
    }

    /**
     * The InCallUI entry is written only for ONHOLD or ACTIVE, and the SA event for any state.
     * Unlike duringCallMenu_bluetoothOn, it writes no AppLogging entry.
     */
    public static void duringCallMenu_bluetoothOff(int state) {
        if (state == Call.State.ONHOLD || state == Call.State.ACTIVE) {
            InCallUIAppLogging.insertLog(getContext(), "DVIC", "Bluetooth off");
        }
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.BT_Off));
    }

    public static void duringCallMenu_bluetoothOn(int state) {
        AppLogging.insertLog(getContext(), "com.android.incallui", "VMLS", "VMSH");
        if (state == Call.State.ONHOLD || state == Call.State.ACTIVE) {
            InCallUIAppLogging.insertLog(getContext(), "DVIC", "Bluetooth on");
        }
        SALogging.sendSAEventLog(getString(R.string.During_video_call),
                getString(R.string.BT_On));
    }

    /**
     * Resolves a resource id through the application context. Every screen and event name in this
     * class comes from here, so the SA labels follow the app's current resource configuration.
     */
    public static String getString(int resId) {
        return getContext().getString(resId);
    }
}
