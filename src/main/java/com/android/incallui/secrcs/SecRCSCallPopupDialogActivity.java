/*
 * Shows a modal accept/reject prompt for an incoming RCS image or video share during a call, and
 * passes the user's choice on to the RCS components. onCreate reads the session id and type from
 * the launch intent and registers a receiver for cancel, home and full-screen broadcasts. It then
 * either builds the dialog or finishes. Accept sends an accept broadcast and starts the share
 * activity with call and audio extras through startRcsActivity. Reject resolves a decline intent
 * to a single service and starts it with the share id. Exits go through finish, which shares the
 * mReceiverRegistered flag with onDestroy.
 */
package com.android.incallui.secrcs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.telecom.CallAudioState;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.Log;
import com.android.incallui.R;

import java.util.List;

public class SecRCSCallPopupDialogActivity extends Activity {

    private static final String TAG = SecRCSCallPopupDialogActivity.class.getSimpleName();

    /**
     * Action, category and extra keys shared with the RCS content-sharing components; the public
     * static helpers below also use them.
     */
    public static final String ACTION_HOME_PRESSED = "com.samsung.android.action.START_DOCK_OR_HOME",
            EXTRA_CONTACT_NAME = "contactName", EXTRA_CONTACT_NUMBER = "contactNumber",
            EXTRA_CONTACT_LABEL = "contactLabel",
            EXTRA_CALL_START_TIME = "com.samsung.rcs.framework.mediatransfer.extra.CALL_START_TIME",
            EXTRA_PHONE_MUTE = "com.samsung.rcs.framework.mediatransfer.extra.PHONE_MUTE",
            EXTRA_PHONE_SPEAKER = "com.samsung.rcs.framework.mediatransfer.extra.PHONE_SPEAKER",
            EXTRA_BLUETOOTH_CONNECTED = "com.samsung.rcs.framework.mediatransfer.extra.BLUETOOTH_CONNECTED",
            EXTRA_BLUETOOTH_AVAILABLE = "com.samsung.rcs.framework.mediatransfer.extra.BLUETOOTH_AVAILABLE",
            EXTRA_SHARE_TYPE = "com.sec.rcs.mediatransfer.csh.extra.SHARE_TYPE",
            EXTRA_SESSION_ID = "com.sec.rcs.mediatransfer.csh.extra.SHARE_ID",
            EXTRA_SHARE_ID = "com.sec.rcs.mediatransfer.csh.extra.SHARE_ID",
            ACTION_INCOMING_SHARE = "com.samsung.rcs.contentsharing.action.INCOMING_SHARE",
            SHARE_DECLINE_ISH = "com.sec.rcs.mediatransfer.ish.action.SHARE_CANCEL",
            SHARE_DECLINE_VSH = "com.sec.rcs.mediatransfer.vsh.action.SHARE_CANCEL",
            SHARE_ISH_INCOMING = "com.sec.rcs.mediatransfer.ish.notification.SHARE_INCOMING",
            SHARE_ISH_CANCELED = "com.sec.rcs.mediatransfer.ish.notification.SHARE_CANCELED",
            SHARE_VSH_CANCELED = "com.sec.rcs.mediatransfer.vsh.notification.SHARE_CANCELED",
            SHARE_CANCELED = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.SHARE_CANCELED",
            SHARE_VSH_INCOMING = "com.sec.rcs.mediatransfer.vsh.notification.SHARE_INCOMING",
            RCS_CSH_ACCEPT = "com.sec.rcs.mediatransfer.csh.action.SHARE_ACCEPT",
            CATEGORY_ACTION_VSH = "com.sec.rcs.mediatransfer.vsh.category.ACTION",
            CATEGORY_ACTION_ISH = "com.sec.rcs.mediatransfer.ish.category.ACTION",
            RCS_POPUP_DIALOG = "com.samsung.android.incalllui.secservice.action.ACTION_RCS_POP_UP",
            CATEGORY_VSH_NOTIFICATION = "com.sec.rcs.mediatransfer.vsh.category.NOTIFICATION",
            CATEGORY_ISH_NOTIFICATION = "com.sec.rcs.mediatransfer.ish.category.NOTIFICATION",
            ACTION_INCALL_FULL_SCREEN = "com.android.incalllui.secservice.action.INCALL_FULL_SCREEN";

    /**
     * Created again on each showRCSDialog call and used to build mInComingInvitation.
     */
    private AlertDialog.Builder indialogbuilder = null;
    /**
     * The prompt that is showing, or null when none is; showRCSDialog checks it before creating a
     * prompt and finish checks it before dismissing.
     */
    private AlertDialog mInComingInvitation = null;
    /**
     * True from registerReceiver in onCreate until the first unregister, so finish and onDestroy
     * together unregister at most once.
     */
    private boolean mReceiverRegistered = false;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);

        // With no extras there is no session to prompt for, so the activity closes at once.
        if (getIntent().getExtras() != null) {
            // Bundle getters return 0 for missing keys, so only an explicit -1 for either value
            // reaches the finish branch below; a launch without these keys goes on with type 0 and
            // id 0.
            final Long sessionId = getIntent().getExtras().getLong("sessionId");
            final int sessionType = getIntent().getExtras().getInt("sessionType");
            if (mReceiver != null) {
                final IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_HOME_PRESSED);
                filter.addAction(SHARE_ISH_CANCELED);
                filter.addAction(SHARE_VSH_CANCELED);
                filter.addAction(SHARE_CANCELED);
                filter.addCategory(CATEGORY_VSH_NOTIFICATION);
                filter.addCategory(CATEGORY_ISH_NOTIFICATION);
                filter.addAction(ACTION_INCALL_FULL_SCREEN);
                // Priority only orders delivery of ordered broadcasts; an intent matches this
                // filter only if each of its categories is one of the two added here.
                filter.setPriority(999);
                registerReceiver(mReceiver, filter);
                mReceiverRegistered = true;
            }
            // For example, sessionType 2 and sessionId 15 show the video-share prompt, while
            // sessionType -1 logs and finishes.
            if (sessionType != -1 && sessionId != (long) -1) {
                showRCSDialog(sessionType, sessionId);
            } else {
                Log.w(TAG, "Not a real session should finish");
                finish();
            }

        } else {
            finish();
        }

    }

    /**
     * Accepting takes two steps: an accept broadcast for the RCS framework, then the
     * incoming-share activity with call details attached. NEW_TASK is set because context may not
     * be an activity, and Android requires that flag to start an activity from a non-activity
     * context.
     */
    public static void acceptInvitation(final Context context, final Call call) {
        context.sendBroadcast(new Intent(RCS_CSH_ACCEPT));

        final Intent incomingShareIntent = new Intent(ACTION_INCOMING_SHARE);
        incomingShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startRcsActivity(incomingShareIntent, context, call);

    }

    /**
     * Fills the intent with the caller's number, name, label and call start time from RcsShareUI,
     * plus mute, speaker and bluetooth state from AudioModeProvider, so the share screen can
     * reflect the call. Bluetooth available is always reported as true.
     */
    private static void addRcsExtras(final Call call, final Intent intent, final Context context) {
        // Audio mode 8 is the speaker route, 2 the bluetooth route
        final boolean isSpeakerOn = AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_SPEAKER;
        // Each flag is true only when the current route equals that one route constant, so at most
        // one of speaker and bluetooth is true.
        final boolean isBluetoothConnected = AudioModeProvider.getInstance().getAudioMode() == CallAudioState.ROUTE_BLUETOOTH;
        RcsShareUI uiFramework = RcsShareUI.getInstance();

        intent.putExtra(EXTRA_CONTACT_NUMBER, uiFramework.getPhoneNumber(context, call));

        uiFramework = RcsShareUI.getInstance();
        intent.putExtra(EXTRA_CONTACT_NAME, uiFramework.getCallerName(context, call));
        intent.putExtra(EXTRA_CONTACT_LABEL, RcsShareUI.getInstance().getCallerLabel(context, call));
        intent.putExtra(EXTRA_CALL_START_TIME, RcsShareUI.getInstance().getCallStartTime(context, call));
        intent.putExtra(EXTRA_PHONE_MUTE, AudioModeProvider.getInstance().getMute());
        intent.putExtra(EXTRA_PHONE_SPEAKER, isSpeakerOn);
        intent.putExtra(EXTRA_BLUETOOTH_CONNECTED, isBluetoothConnected);
        intent.putExtra(EXTRA_BLUETOOTH_AVAILABLE, true);

    }

    /**
     * Turns an implicit service intent into an explicit one by naming the single matching service,
     * since recent Android releases reject implicit intents for startService. Returns null when
     * there is no package manager or when zero or several services match; with two decline
     * handlers installed, for example, no decline is sent.
     */
    public static Intent createExplicitFromImplicitIntent(final Context context, final Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = null;
        if (pm != null) {
            resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        }

        // Make sure only one match was found
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        // Get component info and create ComponentName
        final ResolveInfo serviceInfo = resolveInfo.get(0);
        final String packageName = serviceInfo.serviceInfo.packageName;
        final String className = serviceInfo.serviceInfo.name;
        final ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        final Intent explicitIntent = new Intent(implicitIntent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * Builds and shows the non-cancelable prompt. Type 1 gets the image-sharing title and type 2
     * the live-video title; any other type leaves it untitled but still offers accept and reject.
     * The call captured here is the active call when the prompt opens, and accept passes that same
     * call on.
     */
    private void showRCSDialog(final int sessionType, final Long sessionId) {

        Log.d(TAG, "SHARE TYPE " + sessionType);
        indialogbuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));

        final Dialog builderRCS = new Dialog(this);
        final Call call = CallList.getInstance().getActiveCall();

        builderRCS.setContentView(R.layout.rcs_custom_dialog);
        builderRCS.setCancelable(false);
        switch (sessionType) {
            case 1:
                builderRCS.setTitle(R.string.rcs_share_image_sharing_new);
                indialogbuilder.setTitle(R.string.rcs_share_image_sharing_new);
                break;
            case 2:
                indialogbuilder.setTitle(R.string.rcs_share_live_video_sharing);
                builderRCS.setTitle(R.string.rcs_share_live_video_sharing);
                break;
            default:
                break;
        }

        if (indialogbuilder != null) {
            indialogbuilder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Log.d(TAG, "Accept Invite mini InCall ", true);
                    // Dismissing and clearing here means finish below finds the field null and
                    // does not dismiss again.
                    mInComingInvitation.dismiss();
                    mInComingInvitation = null;
                    acceptInvitation(SecRCSCallPopupDialogActivity.this, call);

                    finish();

                }

            });

            indialogbuilder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Log.d(TAG, "Reject Invite mini InCall ", true);
                    mInComingInvitation.dismiss();
                    mInComingInvitation = null;

                    Intent implicitIntent = null;
                    // Type 1 builds the image-share decline with its category and type 2 the
                    // video-share decline with its category; any other type builds none, so reject
                    // only closes the prompt.
                    if (sessionType == 1) {
                        implicitIntent = new Intent(SHARE_DECLINE_ISH);
                        implicitIntent.addCategory(CATEGORY_ACTION_ISH);
                    } else if (sessionType == 2) {
                        implicitIntent = new Intent(SHARE_DECLINE_VSH);
                        implicitIntent.addCategory(CATEGORY_ACTION_VSH);
                    }

                    Intent explicitIntent = null;

                    if (implicitIntent != null)
                        explicitIntent = createExplicitFromImplicitIntent(SecRCSCallPopupDialogActivity.this, implicitIntent);

                    if (explicitIntent != null) {

                        // The session id from the launch intent is sent as the share id, so the
                        // service knows which share to cancel.
                        explicitIntent.putExtra(EXTRA_SHARE_ID, sessionId);

                        // A failed start is only logged, so finish below still runs.
                        try {
                            startService(explicitIntent);
                        } catch (final Exception e) {
                            Log.d(TAG, "Did not find RCS service...");
                        }
                    }
                    finish();
                }

            });

        }

        // Prevents a second prompt while one is showing. Because it is not cancelable, back
        // presses and outside taps cannot close it, only the buttons, a receiver broadcast or
        // finish.
        if (mInComingInvitation == null) {
            indialogbuilder.setMessage(R.string.rcs_share_requesting);

            mInComingInvitation = indialogbuilder.create();
            mInComingInvitation.setCancelable(false);

            mInComingInvitation.show();
        }
    }

    /**
     * Adds the call and audio extras before launching; if no activity handles the intent, the
     * exception is logged and swallowed.
     */
    public static void startRcsActivity(final Intent intent, final Context context, final Call call) {
        addRcsExtras(call, intent, context);
        try {
            context.startActivity(intent);
        } catch (final Exception e) {
            Log.d(TAG, "Did not find RCS activity..." + e);
        }
    }

    /**
     * Any of the three cancel notifications shows a toast and then closes the activity; home or
     * in-call full-screen closes it silently; other actions are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (action.equals(SHARE_CANCELED) || action.equals(SHARE_ISH_CANCELED) || action.equals(SHARE_VSH_CANCELED)) {

                Toast.makeText(context, R.string.rcs_share_toast_canceled, Toast.LENGTH_SHORT).show();
                finish();
            } else if (action.equals(ACTION_HOME_PRESSED)) {
                finish();
            } else if (action.equals(ACTION_INCALL_FULL_SCREEN)) {
                finish();
            }
        }
    };

    @Override
    public void finish() {
        // Every exit goes through here, including the buttons and the receiver. So the receiver is
        // unregistered before the activity ends, and the dialog is dismissed.
        if (mInComingInvitation != null) {
            mInComingInvitation.dismiss();
        }
        mInComingInvitation = null;
        // The flag check matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered, for example when onDestroy runs after finish.
        if (mReceiver != null && mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }

        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Covers an activity destroyed without passing through finish; after finish the flag is
        // already false, so nothing is unregistered twice.
        if (mReceiverRegistered) {
            unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        super.onDestroy();
    }
}
