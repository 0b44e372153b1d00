/*
 * Receives in-call control and RCS sharing broadcasts, shows or clears one heads-up notification
 * for image and video share invitations, and forwards each recognised action to a single
 * RcsActionHandler. The owner builds the receiver with a handler, calls register to subscribe it
 * with the filter from createIntentFilter, and calls unregister when done. The mRegistered flag
 * makes repeated register and unregister calls no-ops. In onReceive, notification handling runs
 * before dispatch, and the dispatch chain picks at most one handler call per broadcast.
 */
package com.android.incallui.secrcs;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;

import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.NotificationBroadcastReceiver;
import com.android.incallui.R;
import com.android.incallui.util.PhoneModeUtils;

/**
 * A single instance is both the registered receiver and the router to its handler, so the handler
 * must be supplied at construction before any broadcast can arrive.
 */
public class RcsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Also used as the notification tag, so notify and cancel in onReceive address the same
     * notification together with notificationId.
     */
    private static final String LOG_TAG = RcsBroadcastReceiver.class.getSimpleName();

    /**
     * Paired with the LOG_TAG tag; because the id is fixed, a new invitation replaces the earlier
     * notification instead of stacking a second one.
     */
    private static final int notificationId = 0;

    public static final String EXTRA_SESSION_ID = "sessionId";

    public static final String EXTRA_REASON = "reason";

    /// Reason codes for share errors. @{
    public interface Reason {
        /**
         * Codes carried in the reason extra and passed to handleError; this receiver itself only
         * supplies TERMINATED, and every other value comes from the sender's extras.
         */
        public static final int NONE = 9;
        public static final int BY_LOCAL_USER = 1;
        public static final int BY_REMOTE = 2;
        public static final int BY_SYSTEM = 3;
        public static final int REJECTED = 4;
        public static final int SILENTLY_REFUSED = 5;
        public static final int TIME_OUT = 6;
        public static final int LOW_MEMORY = 7;
        public static final int TOO_LARGE = 8;
        public static final int CANCELED = 10;
        public static final int TERMINATED = 11;
        public static final int BY_NETWORK_CHANGE = 12;
        public static final int BY_BOOTUP_FAILED = 13;
        public static final int BODDY_BLOCKED = 14;
    }

    /// @}
    public static final String CATEGORY_FT_NOTIFICATION     = "com.samsung.rcs.framework.filetransfer.notifiation";
    /**
     * With the other categories below, this is added to the filter, so an incoming intent that
     * carries categories matches only if each of them appears in the filter; intents without
     * categories are unaffected.
     */
    public static final String CATEGORY_FILE_TRANSFER     = "com.samsung.rcs.framework.filetransfer";
    static final String FILE_TRANSFER_INCOMMING     = "com.samsung.rcs.framework.filetransfer.notification.TRANSFER_INCOMING";
    public static final String CATEGORY_CONTENT_SHARE_NOTIFICATION     = "com.samsung.rcs.framework.mediatransfer.contentshare.notification";
    /**
     * Read with getLong in onReceive, where it is used only in log lines.
     */
    public static final String CSH_EXTRA_SESSION_ID = "com.sec.rcs.mediatransfer.csh.extra.SHARE_ID";
    /**
     * Read with getInt; when the key is absent Bundle returns 0, which differs from the -1 used
     * when there are no extras at all.
     */
    public static final String CSH_EXTRA_REASON = "com.sec.rcs.mediatransfer.csh.extra.REASON";
    /**
     * Size of an offered image, formatted into the notification ticker for image share
     * invitations.
     */
    public static final String EXTRA_BYTES_TOTAL = "com.sec.rcs.mediatransfer.csh.extra.BYTES_TOTAL";
    /**
     * Holds the same string as SHARE_INCOMING, so the first dispatch branch in onReceive is the
     * one that handles those broadcasts.
     */
    public static final String ACTION_INCOMING = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.SHARE_INCOMING";
    public static final String SHARE_INCOMING     = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.SHARE_INCOMING";
    public static final String SHARE_TERMINATED     = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.SHARE_TERMINATED";
    public static final String SHARE_PROGRESS     = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.SHARE_PROGRESS";
    public static final String SHARE_INTERRUPTED     = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.SHARE_INTERRUPTED";
    public static final String SHARE_COMPLETED     = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.SHARE_COMPLETED";
    public static final String SHARE_CONNECTED     = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.SHARE_CONNECTED";
    public static final String ACTION_TRANSFER = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.SHARE_TRANSFERING";
    public static final String SHARE_CANCELED     = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.SHARE_CANCELED";
    public static final String PHONE_INACTIVE     = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.PHONE_INACTIVE";
    public static final String PHONE_ACTIVE     = "com.samsung.rcs.framework.mediatransfer.contentshare.notification.PHONE_ACTIVE";

    /**
     * Image and video share invitations are the only actions that can raise the notification in
     * onReceive, and they are dropped while emergency mode is on.
     */
    public static final String SHARE_ISH_INCOMING = "com.sec.rcs.mediatransfer.ish.notification.SHARE_INCOMING";
    public static final String SHARE_VSH_INCOMING = "com.sec.rcs.mediatransfer.vsh.notification.SHARE_INCOMING";
    public static final String SHARE_ISH_PROGRESS = "com.sec.rcs.mediatransfer.ish.notification.SHARE_PROGRESS";
    public static final String SHARE_ISH_INTERRUPTED = "com.sec.rcs.mediatransfer.ish.notification.SHARE_INTERRUPTED";
    public static final String SHARE_ISH_COMPLETED = "com.sec.rcs.mediatransfer.ish.notification.SHARE_COMPLETED";
    public static final String SHARE_ISH_CANCELED = "com.sec.rcs.mediatransfer.ish.notification.SHARE_CANCELED";
    public static final String SHARE_VSH_CANCELED = "com.sec.rcs.mediatransfer.vsh.notification.SHARE_CANCELED";
    public static final String SHARE_ISH_CONNECTED = "com.sec.rcs.mediatransfer.ish.notification.SHARE_CONNECTED";
    public static final String SHARE_VSH_CONNECTED = "com.sec.rcs.mediatransfer.vsh.notification.SHARE_CONNECTED";
    public static final String SHARE_ISH_TERMINATED = "com.sec.rcs.mediatransfer.ish.notification.SHARE_TERMINATED";
    public static final String CATEGORY_ISH_NOTIFICATION     = "com.sec.rcs.mediatransfer.ish.category.NOTIFICATION";
    public static final String CATEGORY_VSH_NOTIFICATION     = "com.sec.rcs.mediatransfer.vsh.category.NOTIFICATION";
    /**
     * These five actions are registered in the filter and forwarded through handleRcsAction
     * exactly like the plain end, mute and speaker actions.
     */
    public static final String ACTION_END_CALLL = "com.samsung.rcs.intent.action.END_CALLL";
    public static final String ACTION_MUTE_ONN = "com.samsung.rcs.intent.action.MUTE_ONN";
    public static final String ACTION_MUTE_OFFF = "com.samsung.rcs.intent.action.MUTE_OFFF";
    public static final String ACTION_SPEAKER_ONN = "com.samsung.rcs.intent.action.SPEAKER_ONN";
    public static final String ACTION_SPEAKER_OFFF = "com.samsung.rcs.intent.action.SPEAKER_OFFF";

    /**
     * Categories of the instant messaging group; messages and incoming file transfers go to
     * handleIncommingIMandFT with the full intent.
     */
    static final String CATEGORY_IM_NOTIFICATION     = "com.samsung.rcs.framework.instantmessaging.notifiation";

    static final String CATEGORY_IM     = "com.samsung.rcs.framework.instantmessaging";

    static final String NOTIFY_MESSAGE_RECEIVED     = "com.samsung.rcs.framework.instantmessaging.notification.MESSAGE_RECEIVED";

    public static final String ACTION_SPEAKER_ON = "com.samsung.rcs.intent.action.SPEAKER_ON";

    public static final String ACTION_SPEAKER_OFF = "com.samsung.rcs.intent.action.SPEAKER_OFF";

    public static final String ACTION_TO_OPTIONS_CALL_HOLD = "com.samsung.rcs.intent.action.ACTION_RCS_CALL_HOLD";

    public static final String ACTION_RESUME_SHARING_SERVICE_DIALOG =
            "com.samsung.rcs.intent.action.RESUME_SHARING_SERVICE_DIALOG";

    public static final String ACTION_STOP_SHARING_SERVICE_DIALOG =
            "com.samsung.rcs.intent.action.STOP_SHARING_SERVICE_DIALOG";

    public static final String ACTION_REBOOT_SHARING_SERVICE_DIALOG =
            "com.samsung.rcs.intent.action.REBOOT_SHARING_SERVICE_DIALOG";

    /**
     * Sent to NotificationBroadcastReceiver, either directly or through the notification's
     * PendingIntent, to bring the call screen forward.
     */
    private static final String ACTION_CALL_SHOW_SCREEN =
            "com.samsung.incallui.ACTION_SHOW_CALL_SCREEN";

    public static final String ACTION_END_CALL = "com.samsung.rcs.intent.action.END_CALL";

    public static final String ACTION_MUTE_ON = "com.samsung.rcs.intent.action.MUTE_ON";

    public static final String ACTION_MUTE_OFF = "com.samsung.rcs.intent.action.MUTE_OFF";

    public static final String ACTION_OPTIONS_CONTACTS
            = "com.samsung.rcs.intent.action.CONTACTS";

    public static final String ACTION_OPTIONS_ADD_CALL
            = "com.samsung.rcs.intent.action.ADD_CALL";

    public static final String ACTION_OPTIONS_MANAGE_CONFERENCE_CALL
            = "com.samsung.rcs.intent.action.MANAGE_CONFERENCE_CALL";

    public static final String ACTION_OPTIONS_NOTES
            = "com.samsung.rcs.intent.action.NOTES";

    public static final String ACTION_OPTIONS_SIM_SERVICES
            = "com.samsung.rcs.intent.action.SIM_SERVICES";

    public static final String ACTION_OPTIONS_NOISE_REDUCTION
            = "com.samsung.rcs.intent.action.NOISE_REDUCTION";

    public static final String ACTION_OPTIONS_BLUETOOTH_HANDSET
            = "com.samsung.rcs.intent.action.BLUETOOTH_HANDSET";

    public static final String ACTION_OPTIONS_INIT_SPEAKER_ON
            = "com.samsung.rcs.intent.action.INIT_SPEAKER_ON";

    /* OPTIONS Menu */
    public static final String ACTION_RCS_SPEAKER_OFF
            = "com.samsung.rcs.intent.action.ACTION_RCS_SPEAKER_OFF";

    public static final String ACTION_HIDE_MINI_MODE_CALL_VIEW
            = "com.samsung.rcs.intent.action.ACTION_HIDE_MINI_MODE_CALL_VIEW";

    public static final String ACTION_LAUNCH_MINI_MODE_CALL_VIEW
            = "com.samsung.rcs.intent.action.ACTION_LAUNCH_MINI_MODE_CALL_VIEW";

    public static final String ACTION_UPDATE_PROXIMITY =
            "com.samsung.rcs.intent.action.UPDATE_PROXIMITY";

    public static final String ACTION_CSH_INFO =
            "com.samsung.rcs.contentsharing.action.CSH_INFO";


    /**
     * Target of every dispatch in onReceive; it is assigned only when the ims_rcs feature is
     * present.
     */
    private RcsActionHandler mHandler;

    /**
     * Guards register and unregister so the receiver is added to or removed from the context at
     * most once per cycle.
     */
    private boolean mRegistered;

    /**
     * Callbacks the owner implements; each broadcast reaches at most one of them, and onReceive
     * invokes them on the thread the receiver was registered with.
     */
    public interface RcsActionHandler {
        /**
         * Called with true for every invitation action handled here, together with the raw intent
         * so the handler can read its extras.
         */
        void handleInvitation(boolean isIncoming, Intent intent);
        /**
         * Receives the sender's reason for interrupted and canceled shares, or Reason.TERMINATED
         * for terminated ones.
         */
        void handleError(int reason);
        void handleIncommingIMandFT(Intent intent);
        /**
         * Receives only the action string, so any extras on those broadcasts are not passed on.
         */
        void handleRcsAction(String action);
        /**
         * Receives the whole intent for content share info broadcasts.
         */
        void handleCshInfo(Intent intent);
    }

    /**
     * When the ims_rcs feature is absent, neither field is assigned and both keep their defaults.
     */
    public RcsBroadcastReceiver(RcsActionHandler handler){

        if (InCallUIFeature.hasFeature("ims_rcs")) {

            mHandler = handler;
            mRegistered = false;
        }
    }

    /**
     * Static so the same filter definition can be built without an instance; register builds a
     * fresh filter each time it subscribes.
     */
    public static IntentFilter createIntentFilter() {
        Log.v(LOG_TAG, "createIntentFilter()", true);

        // Actions and categories are matched independently: an intent must name one listed action,
        // and all of its own categories, if any, must be among the ones added here.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_END_CALL);
        filter.addAction(ACTION_MUTE_ON);
        filter.addAction(ACTION_MUTE_OFF);
        filter.addAction(ACTION_SPEAKER_ON);
        filter.addAction(ACTION_SPEAKER_OFF);

        filter.addAction(ACTION_LAUNCH_MINI_MODE_CALL_VIEW);
        filter.addAction(ACTION_HIDE_MINI_MODE_CALL_VIEW);

        filter.addAction(ACTION_OPTIONS_CONTACTS);
        filter.addAction(ACTION_OPTIONS_ADD_CALL);
        filter.addAction(ACTION_OPTIONS_MANAGE_CONFERENCE_CALL);
        filter.addAction(ACTION_OPTIONS_NOTES);
        filter.addAction(ACTION_OPTIONS_SIM_SERVICES);
        filter.addAction(ACTION_OPTIONS_NOISE_REDUCTION);
        filter.addAction(ACTION_OPTIONS_BLUETOOTH_HANDSET);
        filter.addAction(ACTION_OPTIONS_INIT_SPEAKER_ON);
        filter.addAction(ACTION_RCS_SPEAKER_OFF);
        filter.addAction(ACTION_TO_OPTIONS_CALL_HOLD);
        filter.addAction(ACTION_UPDATE_PROXIMITY);
        filter.addAction(SHARE_INCOMING);
        filter.addAction(NOTIFY_MESSAGE_RECEIVED);
        filter.addAction(FILE_TRANSFER_INCOMMING);
        filter.addAction(ACTION_CSH_INFO);

        filter.addAction(ACTION_RESUME_SHARING_SERVICE_DIALOG);
        filter.addAction(ACTION_STOP_SHARING_SERVICE_DIALOG);
        filter.addAction(ACTION_REBOOT_SHARING_SERVICE_DIALOG);

        // The messaging and file transfer categories must be present, or intents tagged with them
        // would fail the match even though their actions are listed.
        filter.addCategory(CATEGORY_IM);
        filter.addCategory(CATEGORY_IM_NOTIFICATION);

        filter.addCategory(CATEGORY_FILE_TRANSFER);
        filter.addCategory(CATEGORY_FT_NOTIFICATION);

        // Content share lifecycle actions; SHARE_PROGRESS is handled in onReceive but is not added
        // to the filter, so it is not delivered through this registration.
        filter.addAction(SHARE_INCOMING);
        filter.addAction(ACTION_TRANSFER);
        filter.addAction(SHARE_CANCELED);
        filter.addAction(SHARE_COMPLETED);
        filter.addAction(SHARE_CONNECTED);
        filter.addAction(SHARE_INTERRUPTED);
        filter.addAction(SHARE_TERMINATED);
        filter.addCategory(CATEGORY_CONTENT_SHARE_NOTIFICATION);

        // Image and video share actions share the dispatch paths below, with separate constants
        // only where both media types are listed.
        filter.addAction(SHARE_ISH_INCOMING);
        filter.addAction(SHARE_VSH_INCOMING);
        filter.addAction(SHARE_ISH_CANCELED);
        filter.addAction(SHARE_VSH_CANCELED);
        filter.addAction(SHARE_ISH_COMPLETED);
        filter.addAction(SHARE_ISH_CONNECTED);
        filter.addAction(SHARE_VSH_CONNECTED);
        filter.addAction(SHARE_ISH_INTERRUPTED);
        filter.addAction(SHARE_ISH_TERMINATED);
        filter.addCategory(CATEGORY_ISH_NOTIFICATION);
        filter.addCategory(CATEGORY_VSH_NOTIFICATION);


        // Second set of end, mute and speaker actions, routed the same way as the first set
        // through handleRcsAction.
        filter.addAction(ACTION_END_CALLL);
        filter.addAction(ACTION_MUTE_ONN);
        filter.addAction(ACTION_MUTE_OFFF);
        filter.addAction(ACTION_SPEAKER_ONN);
        filter.addAction(ACTION_SPEAKER_OFFF);



        return filter;
    }

    /**
     * The order is: optional emergency drop, then notify or cancel, then extraction of reason and
     * session id, then a single handler call chosen by the first matching action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v(LOG_TAG, "onReceive() " + intent, true);

        // Fetched before any branch because both the notify and cancel paths need it.
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final String action = intent.getAction();

        // May be null; the ticker size and the reason and session id defaults below are guarded
        // against that case.
        Bundle extras=intent.getExtras();

        // Incoming image/video share requests are ignored while emergency mode is on.
        if ((action.equals(SHARE_ISH_INCOMING) || action.equals(SHARE_VSH_INCOMING)) &&
                PhoneModeUtils.isEmergencyMode()) {
            // Nothing is dispatched to the handler in this case, and any notification already
            // posted is left as it is.
            Log.d(LOG_TAG, "Emergency mode enabled, auto cancel incoming request:" +
                    PhoneModeUtils.isEmergencyMode(), true);
        } else {

            // The notification is raised only when neither the in-call UI nor the content share
            // activity is in front, since otherwise the user already sees the call.
            if ((action.equals(SHARE_ISH_INCOMING) || action.equals(SHARE_VSH_INCOMING))
                    && !InCallPresenter.getInstance().isShowingInCallUi()
                    && !RcsShareUI.getInstance().isCshTopMostActivity(context)) {

                // Only logged; execution continues, and the ticker falls back to a zero byte size.
                if (extras == null) {
                    Log.i(LOG_TAG, "Intent.getExtras() returned with null.", true);
                }

                // Image invitations show the offered size and video invitations a fixed string;
                // the same text serves as ticker and title.
                String ticker = "";
                if (action.equals(SHARE_ISH_INCOMING)) {
                    // Formatter.formatFileSize turns the byte count into a localised short form,
                    // so a large image shows its size in larger units instead of raw bytes.
                    final int bytesTotal = extras != null ? extras.getInt(EXTRA_BYTES_TOTAL) : 0;
                    ticker = context.getString(R.string.rcs_share_image_sharing,
                            Formatter.formatFileSize(context, bytesTotal));
                } else {
                    ticker = context.getString(R.string.rcs_share_live_video_sharing);
                }

                // With this feature, the call screen is requested at once by broadcast, and no
                // notification is posted.
                if (InCallUIFeature.hasFeature("ims_crane")) {
                    context.sendBroadcast(new Intent(ACTION_CALL_SHOW_SCREEN,
                            null, context, NotificationBroadcastReceiver.class));
                } else {
                    // Request code 0 and flags 0 mean repeated invitations reuse the same
                    // PendingIntent for this explicit intent.
                    PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
                            new Intent(ACTION_CALL_SHOW_SCREEN,
                                    null, context, NotificationBroadcastReceiver.class), 0);

                    Notification.Builder builder = new Notification.Builder(context);
                    Notification notification = null;

                    // The two builders differ only in the small icon; both auto cancel when tapped
                    // and leave the content text empty.
                    if (InCallUIFeature.hasFeature("ims_callplus")) {
                        notification = builder
                                .setContentIntent(contentIntent)
                                .setSmallIcon(R.drawable.stat_sys_phone_call)
                                .setTicker(ticker)
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentTitle(ticker)
                                .setContentText(null)
                                .build();
                    } else {
                        notification = builder
                                .setContentIntent(contentIntent)
                                .setSmallIcon(R.drawable.stat_notify_share)
                                .setTicker(ticker)
                                .setWhen(System.currentTimeMillis())
                                .setAutoCancel(true)
                                .setContentTitle(ticker)
                                .setContentText(null)
                                .build();
                    }

                    // Posted under the fixed tag and id, so it replaces any earlier invitation
                    // notification.
                    notificationManager.notify(LOG_TAG, notificationId, notification);
                }
            } else {
                // Any other broadcast, or an invitation arriving while the call UI is visible,
                // clears the invitation notification.
                notificationManager.cancel(LOG_TAG, notificationId);
            }

            // Defaults of -1 are kept only when there are no extras at all; with extras present
            // but keys missing, Bundle yields 0 instead.
            int reason = -1;
            long sessionId = -1;
            if (extras != null) {
                reason = extras.getInt(CSH_EXTRA_REASON);
                sessionId = extras.getLong(CSH_EXTRA_SESSION_ID);
            }

            // Dispatch compares strings in order and stops at the first match, so order decides
            // which branch takes actions whose strings are equal.
            if (action.equals(ACTION_INCOMING)) {
                mHandler.handleInvitation(true, intent);
            } else if (action.equals(SHARE_INCOMING)) {
                mHandler.handleInvitation(true, intent);
            } else if (action.equals(SHARE_INCOMING)) {
                Log.d(LOG_TAG, "onShareIncoming sessionId:" + sessionId, true);
            } else if (action.equals(SHARE_PROGRESS)) {
                Log.d(LOG_TAG, "onShareProgress : " + sessionId, true);
            } else if (action.equals(SHARE_INTERRUPTED)) {
                // Interruptions and cancellations pass the sender's reason, which may be -1 or 0
                // when the extras are missing.
                Log.d(LOG_TAG, "onShareInterrupted sessionId:" + sessionId, true);
                mHandler.handleError(reason);
            } else if (action.equals(SHARE_COMPLETED)) {
                Log.d(LOG_TAG, "onShareCompleted sessionId:" + sessionId, true);
            } else if (action.equals(SHARE_CANCELED)) {
                Log.d(LOG_TAG, "onShareCanceled sessionId:" + sessionId, true);
                mHandler.handleError(reason);
            } else if (action.equals(SHARE_CONNECTED)) {
                Log.d(LOG_TAG, "onShareConnected sessionId:" + sessionId, true);
            } else if (action.equals(SHARE_TERMINATED)) {
                Log.d(LOG_TAG, "onShareTerminated sessionId:" + sessionId, true);
                // Termination always reports Reason.TERMINATED, whatever reason extra the
                // broadcast carried.
                mHandler.handleError(Reason.TERMINATED);
            } else if (action.equals(SHARE_ISH_INCOMING) || action.equals(SHARE_VSH_INCOMING)) {
                // Reached for invitations not dropped by emergency mode, whether or not a
                // notification was posted above.
                Log.d(LOG_TAG, "onShareIncoming sessionId:" + sessionId, true);
                mHandler.handleInvitation(true, intent);
            } else if (action.equals(SHARE_ISH_PROGRESS)) {
                Log.d(LOG_TAG, "onShareProgress : " + sessionId, true);
            } else if (action.equals(SHARE_ISH_INTERRUPTED)) {
                Log.d(LOG_TAG, "onShareInterrupted sessionId:" + sessionId, true);
                mHandler.handleError(reason);
            } else if (action.equals(SHARE_ISH_COMPLETED)) {
                Log.d(LOG_TAG, "onShareCompleted sessionId:" + sessionId, true);
            } else if (action.equals(SHARE_ISH_CANCELED) || action.equals(SHARE_VSH_CANCELED)) {
                // Both the image and the video cancel actions report the sender's reason to the
                // handler.
                Log.d(LOG_TAG, "onShareCanceled sessionId:"+sessionId+ " reason: "+reason, true);
                mHandler.handleError(reason);
            } else if (action.equals(SHARE_ISH_CONNECTED) || action.equals(SHARE_VSH_CONNECTED)) {
                Log.d(LOG_TAG, "onShareConnected sessionId:" + sessionId, true);
            } else if (action.equals(SHARE_ISH_TERMINATED)) {
                Log.d(LOG_TAG, "onShareTerminated sessionId:" + sessionId, true);
                // Image share termination maps to the same fixed code as content share
                // termination.
                mHandler.handleError(Reason.TERMINATED);
            } else if (action.equals(ACTION_OPTIONS_CONTACTS)
                    || action.equals(ACTION_OPTIONS_ADD_CALL)
                    || action.equals(ACTION_OPTIONS_MANAGE_CONFERENCE_CALL)
                    || action.equals(ACTION_OPTIONS_NOTES)
                    || action.equals(ACTION_OPTIONS_SIM_SERVICES)
                    || action.equals(ACTION_OPTIONS_INIT_SPEAKER_ON)
                    || action.equals(ACTION_UPDATE_PROXIMITY)
                    || action.equals(ACTION_SPEAKER_ON)
                    || action.equals(ACTION_SPEAKER_OFF)
                    || action.equals(ACTION_LAUNCH_MINI_MODE_CALL_VIEW)
                    || action.equals(ACTION_HIDE_MINI_MODE_CALL_VIEW)
                    || action.equals(ACTION_MUTE_ON)
                    || action.equals(ACTION_MUTE_OFF)
                    || action.equals(ACTION_OPTIONS_NOISE_REDUCTION)
                    || action.equals(ACTION_OPTIONS_BLUETOOTH_HANDSET)
                    || action.equals(ACTION_RCS_SPEAKER_OFF)
                    || action.equals(ACTION_TO_OPTIONS_CALL_HOLD)
                    || action.equals(ACTION_END_CALL)
                    || action.equals(ACTION_END_CALLL)
                    || action.equals(ACTION_SPEAKER_ONN)
                    || action.equals(ACTION_SPEAKER_OFFF)
                    || action.equals(ACTION_MUTE_ONN)
                    || action.equals(ACTION_MUTE_OFFF)) {
                // Each control and options action is passed on by its action string, so the
                // handler tells them apart by comparing against these constants.
                mHandler.handleRcsAction(action);
            } else if (action.equals(NOTIFY_MESSAGE_RECEIVED)
                    || action.equals(FILE_TRANSFER_INCOMMING)) {
                // Messages and incoming file transfers share one callback, which gets the full
                // intent to distinguish them.
                mHandler.handleIncommingIMandFT(intent);
            } else if (action.equals(ACTION_CSH_INFO)) {
                // The content share info intent is passed on whole, extras included.
                mHandler.handleCshInfo(intent);
            } else if (action.equals(ACTION_RESUME_SHARING_SERVICE_DIALOG)) {
                // The three sharing service dialog actions each pass their own action string, so
                // the handler can tell which dialog to show.
                mHandler.handleRcsAction(action);
            } else if (action.equals(ACTION_STOP_SHARING_SERVICE_DIALOG)) {
                mHandler.handleRcsAction(action);
            } else if (action.equals(ACTION_REBOOT_SHARING_SERVICE_DIALOG)) {
                mHandler.handleRcsAction(action);
            }

        }
    }

    /**
     * The flag is set before registration, so a second call does nothing while the receiver is
     * active.
     */
    public void register(Context context) {
        if( !mRegistered ) {
            mRegistered = true;
            // Only senders holding MODIFY_PHONE_STATE can deliver to this receiver; the null
            // scheduler runs onReceive on the main thread.
            context.registerReceiver(this, createIntentFilter(),
                    Manifest.permission.MODIFY_PHONE_STATE, null);
        }
    }

    /**
     * The flag is cleared before the call, so a failed unregister still leaves the receiver marked
     * as unregistered.
     */
    public void unregister(Context context) {
        if (mRegistered) {
            mRegistered = false;
            // Context.unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered with the given context, for example when a different context is passed
            // than the one used in register.
            try{
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException exception) {
                // The exception is only logged, so a mismatched unregister does not crash the
                // caller.
                Log.i(LOG_TAG,"IllegalArgumentException" + exception, true);
            }
        }
    }
}
