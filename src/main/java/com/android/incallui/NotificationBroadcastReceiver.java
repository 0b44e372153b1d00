/*
 * Turns button taps on the in-call notification and mini-controller into call actions. onReceive
 * matches the intent action against the action constants in one if/else chain and passes it to
 * InCallPresenter or a private helper. An action that matches nothing is ignored. Several helpers
 * first choose the call to act on through InCallUtils.getCallToDisplay over the shared CallList
 * singleton, then log the tap through CommonAppLogging, then act; what a null call skips differs
 * per helper. The block, report, voice-call and clear actions remove the reject-call notification
 * through InCallPresenter before doing anything else.
 */
package com.android.incallui;

import android.app.SemStatusBarManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;

import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.SoundEffect;
import com.samsung.android.feature.SemCscFeature;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    /**
     * Hang up ongoing phone call.
     */
    public static final String ACTION_HANG_UP_ONGOING_CALL =
            "com.android.incallui.ACTION_HANG_UP_ONGOING_CALL";

    public static final String ACTION_ANSWER_VIDEO_INCOMING_CALL =
            "com.android.incallui.ACTION_ANSWER_VIDEO_INCOMING_CALL";

    public static final String ACTION_ANSWER_VOICE_INCOMING_CALL =
            "com.android.incallui.ACTION_ANSWER_VOICE_INCOMING_CALL";

    public static final String ACTION_DECLINE_INCOMING_CALL =
            "com.android.incallui.ACTION_DECLINE_INCOMING_CALL";

    /**
     * Accept the upgrade request from remote client.
     */
    public static final String ACTION_ACCEPT_VIDEO_UPGRADE_REQUEST =
            "com.android.incallui.ACTION_ACCEPT_VIDEO_UPGRADE_REQUEST";

    /**
     * Decline the upgrade request from remote client.
     */
    public static final String ACTION_DECLINE_VIDEO_UPGRADE_REQUEST =
            "com.android.incallui.ACTION_DECLINE_VIDEO_UPGRADE_REQUEST";

    public static final String ACTION_PULL_EXTERNAL_CALL =
            "com.android.incallui.ACTION_PULL_EXTERNAL_CALL";

    public static final String ACTION_SHOW_CALL_SCREEN =
            "com.samsung.incallui.ACTION_SHOW_CALL_SCREEN";

    public static final String ACTION_SHOW_CALL_SCREEN_ON_MINI_CONTROLLER =
            "com.samsung.incallui.ACTION_SHOW_CALL_SCREEN_ON_MINI_CONTROLLER";

    public static final String ACTION_CALL_MUTE =
            "com.samsung.incallui.ACTION_CALL_MUTE";

    public static final String ACTION_CALL_SPEAKER =
            "com.samsung.incallui.ACTION_CALL_SPEAKER";

    public static final String ACTION_CALL_ANSWER =
            "com.android.incallui.ACTION_CALL_ANSWER";

    public static final String ACTION_CALL_RESUME =
            "com.android.incallui.ACTION_CALL_RESUME";

    public static final String ACTION_CALL_END =
            "com.samsung.incallui.ACTION_CALL_END";

    public static final String ACTION_CALL_REJECT =
            "com.android.incallui.ACTION_CALL_REJECT";

    /**
     * This is the one private action constant, and onReceive handles it in the same chain as the
     * notification actions.
     */
    private static final String ACTION_DEVICE_CONFIG_CHANGED = "com.samsung.nsds.action.DEVICE_CONFIG_CHANGED";

    public static final String ACTION_BLOCK_SMART_CALL = "com.samsung.android.incallui.ACTION_BLOCK_SMART_CALL";

    public static final String ACTION_REPORT_SMART_CALL = "com.samsung.android.incallui.ACTION_REPORT_SMART_CALL";

    public static final String ACTION_VOICE_CALL = "com.samsung.android.incallui.ACTION_VOICE_CALL";

    public static final String ACTION_DELETE_REJECT_NOTIFICATION = "com.samsung.android.incallui.ACTION_DELETE_REJECT_NOTIFICATION";

    public static final String ACTION_CLEAR_REJECT_NOTIFICATION = "com.samsung.android.incallui.ACTION_CLEAR_REJECT_NOTIFICATION";

    public static final String ACTION_SHOW_INCALL =
            "com.samsung.rcs.android.incallui.ACTION_SHOW_INCALL";

    public static final String EXTRA_NOTIFICATION_ID =
            "com.android.incallui.extra.EXTRA_NOTIFICATION_ID";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every intent must carry an action, because each branch calls equals on it directly.
        String action = intent.getAction();
        Log.i(this, "Broadcast from Notification: " + action);

        // Answering from the video button asks for bidirectional video, while the voice button
        // below answers the same call audio-only through the same presenter method.
        if (action.equals(ACTION_ANSWER_VIDEO_INCOMING_CALL)) {
            InCallPresenter.getInstance().answerIncomingCall(context, VideoProfile.STATE_BIDIRECTIONAL);
        } else if (action.equals(ACTION_ANSWER_VOICE_INCOMING_CALL)) {
            InCallPresenter.getInstance().answerIncomingCall(context, VideoProfile.STATE_AUDIO_ONLY);
        } else if (action.equals(ACTION_DECLINE_INCOMING_CALL)) {
            // This path declines without the mini-call logging that callReject adds before making
            // the same presenter call.
            InCallPresenter.getInstance().declineIncomingCall(context);
        } else if (action.equals(ACTION_HANG_UP_ONGOING_CALL)) {
            InCallPresenter.getInstance().hangUpOngoingCall(context);
        } else if (action.equals(ACTION_ACCEPT_VIDEO_UPGRADE_REQUEST)) {
            // An accepted upgrade is always taken as bidirectional video, whatever the remote side
            // asked for.
            InCallPresenter.getInstance().acceptUpgradeRequest(VideoProfile.STATE_BIDIRECTIONAL, context);
        } else if (action.equals(ACTION_DECLINE_VIDEO_UPGRADE_REQUEST)) {
            InCallPresenter.getInstance().declineUpgradeRequest(context);
        } else if (action.equals(ACTION_PULL_EXTERNAL_CALL)) {
            intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        } else if (action.equals(ACTION_SHOW_CALL_SCREEN)
                || action.equals(ACTION_SHOW_CALL_SCREEN_ON_MINI_CONTROLLER)
                || action.equals(ACTION_SHOW_INCALL)) {
            // Three actions share one helper, which checks the action again to decide whether to
            // log a mini-controller maximize.
            showInCallScreen(context, action);
        } else if (action.equals(ACTION_CALL_MUTE)) {
            callMute(context);
        } else if (action.equals(ACTION_CALL_SPEAKER)) {
             callSpeaker(context);
        } else if (action.equals(ACTION_CALL_ANSWER)) {
             callAnswer();
        } else if (action.equals(ACTION_CALL_RESUME)) {
             callResume();
        } else if (action.equals(ACTION_CALL_END)) {
             callEnd(context);
        } else if (action.equals(ACTION_CALL_REJECT)) {
             callReject(context);
        } else if (action.equals(ACTION_BLOCK_SMART_CALL)) {
            // The number extra may be null; blockSmartCall passes it unchecked onto the activity
            // intent it launches.
            String number = intent.getStringExtra("number");
            blockSmartCall(context, number);
        } else if (action.equals(ACTION_REPORT_SMART_CALL)) {
            // All of the broadcast's extras are forwarded unchanged to the report activity.
            reportSmartCall(context, intent.getExtras());
        } else if (action.equals(ACTION_VOICE_CALL)) {
            String number = intent.getStringExtra("number");
            // If the number extra is missing, voiceCall still logs and clears the reject
            // notification but places no call.
            voiceCall(context, number);
        } else if (action.equals(ACTION_DELETE_REJECT_NOTIFICATION)) {
            deleteRejectNotification();
        } else if (action.equals(ACTION_DEVICE_CONFIG_CHANGED)) {
            deviceConfigChanged(intent);
        } else if (action.equals(ACTION_CLEAR_REJECT_NOTIFICATION)) {
            clearRejectNotification();
        }
    }

    /**
     * Nothing happens when getCallToDisplay finds no call, so a stale notification tap opens no
     * screen.
     */
    private void showInCallScreen(Context context, String action) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null) {
            // A plain ACTION_SHOW_CALL_SCREEN tap is not logged as a maximize; only the
            // mini-controller and ACTION_SHOW_INCALL taps are.
            if (action.equals(ACTION_SHOW_CALL_SCREEN_ON_MINI_CONTROLLER)
                    || action.equals(ACTION_SHOW_INCALL)) {
                // Log the mini notification click
                CommonAppLogging.miniCall_maximize(call);
            }

            // With the ims_rcs feature on, the RCS share overlay service is stopped before the
            // call screen is brought up.
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                RcsShareUI.getInstance().stopOverlayService(context);
            }

            // The status bar panels are collapsed so the expanded notification shade does not stay
            // over the call screen that is being launched.
            SemStatusBarManager statusBarManager =
                    (SemStatusBarManager) context.getSystemService("sem_statusbar");
            if (statusBarManager != null) {
                statusBarManager.collapsePanels();
            }
            try {
                // InCallPresenter supplies both the activity class and the intent, so this
                // receiver opens the same screen the presenter would.
                Class<?> targetClass = InCallPresenter.getInstance().getTargetClass();
                Intent inCallIntent = InCallPresenter.getInstance().getInCallIntent(false, false, targetClass);

                // In desktop mode the presenter's activity options are passed along with the
                // intent; otherwise the intent is started alone.
                if (DesktopModeManager.isDesktopMode()) {
                    context.startActivity(inCallIntent, InCallPresenter.getInstance().getInCallActivityOptions());
                } else {
                    context.startActivity(inCallIntent);
                }
            } catch (ActivityNotFoundException e) {
                // A missing activity is only logged, so the tap fails silently.
                Log.e(this, "startActivity() failed: " + e);
            }
        }
    }

    /**
     * A call is looked up only for logging; the mute toggle runs even when no call is found.
     */
    private void callMute(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null) {
            CommonAppLogging.miniCall_mute(call); // we need to log the miniCall_mute
        }
        SoundEffect.toggleMute();

        if (InCallUIFeature.hasFeature("ims_rcs")) {
            // After the toggle, the RCS share UI is told to refresh so that it shows the new audio
            // state.
            RcsShareUI.getInstance().updateAudioState(context);
        }
    }

    private void callSpeaker(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            CommonAppLogging.miniCall_speaker(call); // we need to log the miniCall_speaker
        }

        // When a desktop station is connected and AudioUtils reports audio mode 8, the speaker is
        // not toggled and a can_not_use_receiver toast is shown instead.
        if (DesktopModeManager.isDesktopStationConnected() && AudioUtils.isAudioMode(8)) {
            InCallUtils.displayToast(context.getResources().getString(R.string.can_not_use_receiver));
        } else {
            SoundEffect.toggleSpeaker();

            if (InCallUIFeature.hasFeature("ims_rcs")) {
                RcsShareUI.getInstance().updateAudioState(context);
            }
        }
    }

    /**
     * The answer tap is logged before the lookup, so it is counted even when no call is found and
     * nothing is answered.
     */
    private void callAnswer() {
        CommonAppLogging.miniCall_answer();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            TelecomAdapter.getInstance().answerCall(call);
        }
    }

    private void callResume() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        CommonAppLogging.miniCall_resume();
        if (call != null) {
            // Resume unholds by call id through TelecomAdapter, and does so only when a call was
            // found.
            TelecomAdapter.getInstance().unholdCall(call.getId());
        }
    }

    private void callEnd(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            // When a call is displayed, it is passed to the conference call list's
            // updateConfCallIds before the hang-up.
            CallList.getInstance().getConfCallList().updateConfCallIds(call);
        }
        CommonAppLogging.miniCall_endCall();
        // The hang-up and the call-ended toast run whether or not a call was found.
        InCallPresenter.getInstance().hangUpOngoingCall(context);
        InCallUtils.displayToast(R.string.call_ended_toast);
    }

    /**
     * Same decline as ACTION_DECLINE_INCOMING_CALL, with a mini-call reject log added first.
     */
    private void callReject(Context context) {
        CommonAppLogging.miniCall_reject();
        InCallPresenter.getInstance().declineIncomingCall(context);
    }

    private void deviceConfigChanged(Intent intent) {
        // Missing status extras default to 0, so an intent without them reads as a 0-to-0 change
        // and leaves the feature alone.
        int prevStatus = intent.getIntExtra("nsds_service_previous_status", 0);
        int newStatus = intent.getIntExtra("nsds_service_new_status", 0);

        Log.d(this, "DEVICE_CONFIG_CHANGED prev : " + prevStatus +", new : " + newStatus);

        String mdmnType = SemCscFeature.getInstance().getString(
                "CscFeature_IMS_ConfigMdmnType");
        // Only on a CSC config whose ConfigMdmnType equals Jansky (ignoring case) are transitions
        // acted on: 0 to 1 sets jansky_info_for_tmo true, 1 to 0 sets it false, and any other
        // pair, such as 1 to 1 or 0 to 2, changes nothing.
        if (mdmnType!= null && mdmnType.equalsIgnoreCase("Jansky")) {
            if (prevStatus == 0 && newStatus == 1) {
                InCallUIFeature.putFeature("jansky_info_for_tmo", true);
            } else if (prevStatus == 1 && newStatus == 0) {
                InCallUIFeature.putFeature("jansky_info_for_tmo", false);
            }
        }
    }

    /**
     * The reject notification is removed before the block screen starts, so it is gone even if the
     * launch then fails.
     */
    private void blockSmartCall(Context context, String number) {
        CommonAppLogging.miniCall_blockNumber();
        InCallPresenter.getInstance().removeRejectCallNotification();
        Intent intent = new Intent();
        intent.setClassName(context, PackageHelpers.SMARTCALL_BLOCK_CLASSNAME);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("number", number);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(this, "startActivity() failed: " + e);
        }
    }

    private void reportSmartCall(Context context, Bundle bundle) {
        CommonAppLogging.miniCall_reportNumber();
        InCallPresenter.getInstance().removeRejectCallNotification();
        Intent intent = new Intent();
        intent.setClassName(context, PackageHelpers.SMARTCALL_REPORT_CLASSNAME);
        // CLEAR_TASK together with NEW_TASK clears any existing task of the report activity, so
        // each report opens fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(this, "startActivity() failed: " + e);
        }
    }

    private void voiceCall(Context context, String number) {
        AppLogging.insertLog(context, "com.android.incallui", "RCNC");
        InCallPresenter.getInstance().removeRejectCallNotification();
        if (number != null) {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            Bundle bd = new Bundle();
            // The RADDialOption extra is added only when roaming auto-dial, the roaming-area check
            // and feature_lgt all hold; it is "korea" when InCallUtils reports the number as
            // converted, and "abroad" otherwise.
            if (InCallUIFeature.hasFeature("roaming_auto_dial") &&
                    InCallUtils.isRoamingArea() && InCallUIFeature.hasFeature("feature_lgt")) {
                bd.putString("RADDialOption",
                        InCallUtils.isCallNumberConverted() ? "korea" : "abroad");
            }
            if (InCallUIFeature.hasFeature("feature_multisim")) {
                // On multi-SIM builds, the bundle returned by InCallUtilsMultiSIM replaces bd, and
                // that returned bundle is what placeCall receives.
                bd = InCallUtilsMultiSIM.setAvailablePhoneAccountHandle(context, bd);
            }
            // The number is wrapped as a tel: URI with no fragment and handed to TelecomManager to
            // dial.
            tm.placeCall(Uri.fromParts("tel", number, null), bd);
        }
    }

    /**
     * The delete action only records the dismissal in the logs; removing the notification is done
     * by the clear action through InCallPresenter.
     */
    private void deleteRejectNotification() {
        CommonAppLogging.dismissRejectedCallNotification();
    }

    private void clearRejectNotification() {
        InCallPresenter.getInstance().removeRejectCallNotification();
    }
}
