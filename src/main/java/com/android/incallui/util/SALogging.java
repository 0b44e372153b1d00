/*
 * Builds numeric screen ids from the current call state and sends analytics events, screen views
 * and setting values through AnalyticsManager. getScreenId and getMEPScreenId add up a base for
 * the call kind, a display-type offset and one state offset read from CallList or RemoteCallList,
 * then return the sum as a string. Every sendSAEventLog overload tracks an event and then passes
 * its screen id to setCurrentScreenId. That method emits a screen-view log only when the id
 * differs from the last one kept in a static field. A single static broadcast receiver, added by
 * registerTelecommSALoggingReceiver and dropped by unregisterTelecommSALoggingReceiver, turns
 * incoming mute broadcasts into one such event.
 */
package com.android.incallui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.R;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.remotecall.remotecall.RemoteCall;
import com.android.incallui.remotecall.remotecall.RemoteCallList;
import com.android.incallui.vt.context.SecVideoState;
import com.samsung.analytics.config.AnalyticsManager;
import com.samsung.analytics.config.LogBuilders;

import java.util.ArrayList;
import java.util.Set;

public class SALogging {
    private static final String TAG = "SALogging";

    /**
     * Offsets added to the call-kind base in getScreenId to mark where the call screen is shown;
     * for example a voice call on SCREEN_COVER adds 8 to 100.
     */
    public static final int SCREEN_FULL = 0;
    public static final int SCREEN_POPUP = 1;
    public static final int SCREEN_AGIF = 2;
    public static final int SCREEN_MINI = 4;
    public static final int SCREEN_COVER = 8;
    public static final int SCREEN_SVIEW = 6;

    public static final int QUICK_PANEL = 198;

    /**
     * Values of the screen and mute extras read by TelecommReceiver; any other value, including
     * the default 0 used when an extra is missing, selects no screen or no event.
     */
    private static final int EXTRA_SCREEN_INCOMING_CALL_POPUP = 1;
    private static final int EXTRA_SCREEN_INCOMING_CALL_FULLSCREEN = 2;
    private static final int EXTRA_MUTE_TURN_OVER = 3;
    private static final int EXTRA_MUTE_PALM_OVER = 4;
    private static final String EXTRA_SCREEN_NAME = "extra_name_screen";
    private static final String EXTRA_MUTE_NAME = "extra_name_mute";

    /**
     * Labels returned by getNetworkType.
     */
    private static final String CS_CALL = "CS";
    private static final String EPDG_CALL = "WIFI";
    private static final String PS_CALL = "LTE";

    public static final String AGIF = "AGIF";

    private static final String LEVEL_1 = "Level 1";
    private static final String LEVEL_2 = "Level 2";
    private static final String LEVEL_3 = "Level 3";
    /**
     * Last screen id passed to setCurrentScreenId; null until the first event is sent, and shared
     * by every sendSAEventLog overload.
     */
    private static String sCurrentScreenId = null;

    /**
     * Call-kind bases for screen ids: getScreenId starts from VOICE_CALL or VILTE, and
     * getMEPScreenId starts from MEP_CALL or MEP_HOLD_CALL.
     */
    private static final int VOICE_CALL = 100;
    private static final int VIDEO_CS_CALL = 200;
    private static final int VILTE = 300;
    private static final int MEP_CALL = 510;
    private static final int MEP_HOLD_CALL = 520;

    /**
     * Screen ids returned by getGeneralScreenId, chosen only by whether the current call is a
     * voice call.
     */
    private static final int GENERAL_VOICE_CALL = 199;
    private static final int GENERAL_VIDEO_CALL = 399;

    /**
     * State offsets added by getScreenId after the display-type offset; exactly one is added,
     * picked by the first matching branch.
     */
    private static final int INCOMING = 10;
    private static final int OUTGOING = 20;
    private static final int DURING = 30;
    private static final int MULTIPARTY = 40;
    private static final int CONFERENCE = 50;
    private static final int END = 60;

    /**
     * State offsets for a pending video modify request, sent or received; they add 0 and 1 where
     * DURING would add 30.
     */
    private static final int UPGRADE_REQUEST_SENDING = 0;
    private static final int UPGRADE_REQUEST_RECEIVING = 1;

    private static final String ACTION_TELECOMM_SALOGGING =
            "com.samsung.android.incallui.intent.action.ACTION_TELECOMM_SALOGGING";
    private static final String PERMISSION_TELECOMM_SALOGGING =
            "com.samsung.android.incallui.permission.PERMISSION_TELECOMM_SALOGGING";

    /**
     * Single receiver instance; non-null means it is registered, and
     * registerTelecommSALoggingReceiver refuses a second registration while it is set.
     */
    private static BroadcastReceiver mTelecommSALoggingReceiver = null;

    private static Context getContext() {
        return InCallApp.getInstance().getApplicationContext();
    }

    /**
     * Returns "199" for voice calls, packet-switched voice included, and "399" otherwise, asking
     * CallTypeUtils about the current call rather than a given one.
     */
    public static String getGeneralScreenId() {
        return Integer.toString(
                CallTypeUtils.isVoiceCall() || CallTypeUtils.isPSVoiceCall() ?
                GENERAL_VOICE_CALL : GENERAL_VIDEO_CALL );
    }

    /**
     * Starts at 510, or at 520 when the RemoteCallList primary call is on hold, and adds 4 when
     * hasMuteExtra is set. It then adds one state offset: 2 for multiparty, 3 for conference, 4
     * for no call or a disconnected call with nothing live to show, 5 for a pending or outgoing
     * call, and 1 otherwise. Example: a held multiparty call with the mute extra gives 520 + 4 + 2
     * = 526; a plain active call without it gives 511.
     */
    public static String getMEPScreenId(boolean hasMuteExtra) {
        int screen = MEP_CALL;
        RemoteCall call = RemoteCallList.getInstance().getPrimaryCall();

        if (call != null && call.getState() == RemoteCall.State.ONHOLD) {
            screen = MEP_HOLD_CALL;
        }

        if (hasMuteExtra) {
            screen += EXTRA_MUTE_PALM_OVER;
        }

        if (RemoteCallList.getInstance().isMultipartyCall()) {
            screen += 2;
        } else if (RemoteCallList.getInstance().hasConferenceCall()) {
            screen += 3;
        } else if (call == null || (call.getState() == RemoteCall.State.DISCONNECTED &&
                !RemoteCallList.getInstance().hasLiveCallToDisplay())) {
            screen += 4;
        } else if (RemoteCallList.getInstance().getPendingOutgoingCall() != null ||
                RemoteCallList.getInstance().getOutgoingCall() != null) {
            screen += 5;
        } else {
            screen += 1;
        }

        Log.d(TAG, "getMEPScreenId = " + screen);

        return Integer.toString(screen);
    }

    /**
     * The ePDG check comes first, so a call that also passes the packet-switched check still
     * reports WIFI; any call passing neither reports CS.
     */
    public static String getNetworkType() {
        return CallTypeUtils.isEpdgCall() ? EPDG_CALL : CallTypeUtils.isPSDomain() ?
                PS_CALL : CS_CALL;
    }

    /**
     * Resolves the call to show from CallList and delegates. A null call reaches the END offset
     * unless an incoming, outgoing, multiparty or conference state is found first.
     */
    public static String getScreenId(int showType) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        return getScreenId(call, showType);
    }

    /**
     * Adds the call-kind base (100 for a voice call with no video state, else 300), showType, and
     * one state offset. The offset comes from the first matching check, in this order: incoming,
     * outgoing, multiparty, conference, ended, modify request sent, modify request received,
     * otherwise during. Example: an incoming voice call shown as SCREEN_POPUP gives 100 + 1 + 10 =
     * 111; an active video call in SCREEN_FULL gives 300 + 0 + 30 = 330.
     */
    public static String getScreenId(Call call, int showType) {
        boolean isVcall = false;
        int screen;
        if (call != null && call.hasVideoState())
            isVcall = true;

        screen = CallTypeUtils.isVoiceCall(call) && !isVcall ?
                VOICE_CALL : VILTE;

        screen += showType;

        // An incoming call wins over every other state, so a waiting call during an active one is
        // logged with the INCOMING offset.
        if (CallList.getInstance().getIncomingCall() != null) {
            screen += INCOMING;
        } else if (CallList.getInstance().getPendingOutgoingCall() != null ||
                CallList.getInstance().getOutgoingCall() != null) {
            screen += OUTGOING;
        } else if (CallList.getInstance().isMultipartyCall()) {
            screen += MULTIPARTY;
        } else if (CallList.getInstance().isConferenceCall()) {
            screen += CONFERENCE;
        } else if (call == null || (call.getState() == Call.State.DISCONNECTED &&
                !CallList.getInstance().hasLiveCallToDisplay())) {
            screen += END;
        } else if (call != null && SecVideoState.
                isModifyRequest(call.getSecVideoState())) {
            screen += UPGRADE_REQUEST_SENDING;
        } else if (call != null && SecVideoState.
                isModifyReceive(call.getSecVideoState())) {
            screen += UPGRADE_REQUEST_RECEIVING;
        } else {
            screen += DURING;
        }

        Log.d(TAG, "getScreenId = " + screen);
        return Integer.toString(screen);
    }

    /**
     * Maps 1, 2 and 3 to their level labels; any other value, such as 0 or 4, gives Level 1
     * because that default is set before the switch.
     */
    public static String getSmartCallLevel(int level) {
        String smartCallLevel = LEVEL_1;

        switch (level) {
            case 1:
                smartCallLevel = LEVEL_1;
                break;
            case 2:
                smartCallLevel = LEVEL_2;
                break;
            case 3:
                smartCallLevel = LEVEL_3;
                break;
        }

        return smartCallLevel;
    }

    /**
     * Resolves a string resource through the application context, so callers without a context can
     * use resource strings as event names.
     */
    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Turns a telecom broadcast into one analytics event; it needs both a screen id and a mute
     * event name, and otherwise only logs a warning.
     */
    private static class TelecommReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String screenId = null;
            String eventName = null;

            if (intent == null) {
                Log.w(TAG, "Invalid TelecommSALoggingReceiver intent.");
                return;
            }

            // Only the logging action is handled; intents with other actions are ignored.
            if (intent.getAction().equals(ACTION_TELECOMM_SALOGGING)) {
                // Missing extras default to 0, which matches no screen or mute constant.
                int screenType = intent.getIntExtra(EXTRA_SCREEN_NAME, 0);
                int muteType = intent.getIntExtra(EXTRA_MUTE_NAME, 0);

                Log.d(TAG, "Received intent - " + screenType + "|" + muteType);

                // A closed cover overrides the screen type from the intent: cover type 1 uses
                // SCREEN_SVIEW, type 2 sets no id here, and any other type uses SCREEN_COVER.
                if (AccessoryEventHandler.getInstance().isCoverClosed()) {
                    int coverType = AccessoryEventHandler.getInstance().getCoverType();
                    Log.d(TAG, "Currently attached cover - " + coverType);

                    if (coverType == 1) {
                        screenId = getScreenId(SCREEN_SVIEW);
                    } else if (coverType == 2) {
                        Log.w(TAG, "Invalid cover state");
                    } else {
                        screenId = getScreenId(SCREEN_COVER);
                    }
                }

                // Reached when no cover is closed or the cover type was 2; screen type 1 then maps
                // to SCREEN_POPUP and 2 to SCREEN_FULL. Example: no cover, screen type 1 and an
                // incoming voice call give id 111.
                if (screenId == null) {
                    if (screenType == EXTRA_SCREEN_INCOMING_CALL_POPUP) {
                        screenId = getScreenId(SCREEN_POPUP);
                    } else if (screenType == EXTRA_SCREEN_INCOMING_CALL_FULLSCREEN) {
                        screenId = getScreenId(SCREEN_FULL);
                    }
                }

                // Mute type 4 is palm over and 3 is turn over; both event names come from string
                // resources, so they follow the app's current locale.
                if (muteType == EXTRA_MUTE_PALM_OVER) {
                    eventName = getString(R.string.Silence_by_palm_over);
                } else if (muteType  == EXTRA_MUTE_TURN_OVER) {
                    eventName = getString(R.string.Silence_by_turn_over);
                }

                if (screenId != null && eventName != null) {
                    Log.d(TAG, "Send SALogging [" + screenId + "|" + eventName + "]");
                    sendSAEventLog(screenId, eventName);
                } else {
                    Log.w(TAG, "Unavailable to sending SALogging [" + screenId + "|" + eventName + "]");
                }
            }
        }
    }
    /**
     * Register a TelecommSALoggingReceiver.
     * This should only be called if no receiver was previously registered.
     *
     * @return Nothing
     */
    public static void registerTelecommSALoggingReceiver(Context context) {

        // The static field guards against double registration, so a second call before
        // unregistering only logs a warning.
        if (mTelecommSALoggingReceiver == null) {
            mTelecommSALoggingReceiver = new TelecommReceiver();

            IntentFilter telecommReceiverIntentFilter = new IntentFilter();
            telecommReceiverIntentFilter.addAction(ACTION_TELECOMM_SALOGGING);
            // Registered with a permission, so Android delivers only broadcasts from senders
            // holding PERMISSION_TELECOMM_SALOGGING; the null handler makes onReceive run on the
            // main thread.
            context.registerReceiver(mTelecommSALoggingReceiver,
                    telecommReceiverIntentFilter, PERMISSION_TELECOMM_SALOGGING, null);
            Log.d(TAG, "TelecommSALoggingReceiver is successfully registered.");
        } else {
            Log.w(TAG, "A receiver is already registered");
        }
    }

    /**
     * Tracks an event with a screen and a name only, then calls setCurrentScreenId, so a new
     * screen id also produces a screen-view log.
     */
    public static void sendSAEventLog(String screenId, String eveName) {
        AnalyticsManager.getInstance().track(new LogBuilders.EventBuilder().
                                            setScreenView(screenId).
                                            setEventName(eveName).
                                            build());
        setCurrentScreenId(screenId);
    }

    /**
     * Same as the two-argument form with a numeric event value attached.
     */
    public static void sendSAEventLog(String screenId, String eveName, long evenValue) {
        AnalyticsManager.getInstance().track(new LogBuilders.EventBuilder().
                                            setScreenView(screenId).setEventName(eveName).
                                            setEventValue(evenValue).
                                            build());
        setCurrentScreenId(screenId);
    }

    /**
     * Same as the two-argument form with a detail string attached.
     */
    public static void sendSAEventLog(String screenId, String eveName, String descriptionId) {
        AnalyticsManager.getInstance().track(new LogBuilders.EventBuilder().
                                            setScreenView(screenId)
                                            .setEventName(eveName)
                                            .setEventDetail(descriptionId)
                                            .build());
        setCurrentScreenId(screenId);
    }

    /**
     * Attaches both a detail string and a numeric value to the event.
     */
    public static void sendSAEventLog(String screenId, String eveName, String descriptionId, long evenValue) {
        AnalyticsManager.getInstance().track(new LogBuilders.EventBuilder().
                                            setScreenView(screenId).
                                            setEventName(eveName).
                                            setEventDetail(descriptionId).
                                            setEventValue(evenValue).
                                            build());
        setCurrentScreenId(screenId);
    }

    /**
     * Tracks the event with its value, then records the setting as a boolean under pref: 1 becomes
     * true, and any other value, such as 0 or 2, becomes false. Unlike sendSAEventLog, it does not
     * update the current screen id.
     */
    public static void sendSAEventSettingLog(String screenId, String eveName, String pref, long value) {
        Log.d(TAG, "Even Setting Logging : screenId -> " + screenId + ", eventName -> " + eveName);
        Log.d(TAG, "Even Setting Logging : key -> " + pref + ", value -> " + value);

        AnalyticsManager.getInstance().track(new LogBuilders.EventBuilder().
                setScreenView(screenId).
                setEventName(eveName).
                setEventValue(value).
                build());

        sendSASettingLog(pref, value == 1 ? true : false);
    }

    /**
     * Tracks an exception record with a fixed message; no details of any caller's exception are
     * passed.
     */
    public static void sendSAExceptionLog() {
        AnalyticsManager.getInstance().track(new LogBuilders.ExceptionBuilder()
                .setMessage("null exception").build());
    }

    /**
     * Preference values go through report rather than track, with one key per builder.
     */
    public static void sendSAPrefLog(String pref, String value) {
        LogBuilders.SettingPrefBuilder analyticsPref = new LogBuilders.SettingPrefBuilder();

        analyticsPref.addKey(pref, value);
        AnalyticsManager.getInstance().report(analyticsPref.build());
    }

    /**
     * Pairs keys and values by index into one report. values must have at least as many entries as
     * list, extra values are ignored, and an empty list sends an empty report.
     */
    public static void sendSAPrefLog(ArrayList<String> list, ArrayList<String> values) {
        LogBuilders.SettingPrefBuilder analyticsPref = new LogBuilders.SettingPrefBuilder();

        for (int i = 0; i < list.size(); i++) {
            analyticsPref.addKey(list.get(i), values.get(i));
        }

        AnalyticsManager.getInstance().report(analyticsPref.build());
    }

    /**
     * The sendSASettingLog overloads differ only in the value type given to SettingBuilder.set;
     * each tracks one key.
     */
    public static void sendSASettingLog(String key, float value) {
        LogBuilders.SettingBuilder analyticsSetting = new LogBuilders.SettingBuilder();

        analyticsSetting.set(key, value);
        AnalyticsManager.getInstance().track(analyticsSetting.build());
    }

    public static void sendSASettingLog(String key, String value) {
        LogBuilders.SettingBuilder analyticsSetting = new LogBuilders.SettingBuilder();

        analyticsSetting.set(key, value);
        AnalyticsManager.getInstance().track(analyticsSetting.build());
    }

    public static void sendSASettingLog(String key, Set<String> value) {
        LogBuilders.SettingBuilder analyticsSetting = new LogBuilders.SettingBuilder();

        analyticsSetting.set(key, value);
        AnalyticsManager.getInstance().track(analyticsSetting.build());
    }

    public static void sendSASettingLog(String key, boolean value) {
        LogBuilders.SettingBuilder analyticsSetting = new LogBuilders.SettingBuilder();

        analyticsSetting.set(key, value);
        AnalyticsManager.getInstance().track(analyticsSetting.build());
    }

    /**
     * Tracks a screen view with no event; setCurrentScreenId uses this for every screen change.
     */
    public static void sendSAViewFlowLog(String viewId) {
        AnalyticsManager.getInstance().track(new LogBuilders.ScreenViewBuilder()
                .setScreenView(viewId)
                .build());
    }

    /**
     * Adds a detail string to the screen view.
     */
    public static void sendSAViewFlowLog(String viewId, String extra) {
        AnalyticsManager.getInstance().track(new LogBuilders.ScreenViewBuilder()
                .setScreenView(viewId)
                .setScreenViewDetail(extra)
                .build());
    }

    /**
     * Emits a screen view only on a change: the first id after start, or an id that differs from
     * the last. Example: events on 111, 111 and 330 produce views for 111 and 330 only.
     */
    private static void setCurrentScreenId(String screenId) {
        if (sCurrentScreenId == null) {
            sendSAViewFlowLog(screenId);
            sCurrentScreenId = screenId;
        } else if (!sCurrentScreenId.equals(screenId)) {
            sendSAViewFlowLog(screenId);
            sCurrentScreenId = screenId;
        }
    }

    /**
     * Unregister the TelecommSALoggingReceiver which is registered earlier.
     */
    public static void unregisterTelecommSALoggingReceiver(Context context) {
        // The static field is cleared in finally, even when the platform rejects the unregister
        // with IllegalArgumentException, so a later register call can create a fresh receiver.
        try {
            if (mTelecommSALoggingReceiver != null) {
                context.unregisterReceiver(mTelecommSALoggingReceiver);
                Log.d(TAG, "TelecommSALoggingReceiver is successfully unregistered.");
            } else {
                Log.d(TAG, "TelecommSALoggingReceiver is not registered yet.");
            }
        } catch (java.lang.IllegalArgumentException e) {
            Log.w(TAG, "Cannot unregister a receiver." + e);
        } finally {
            mTelecommSALoggingReceiver = null;
        }
    }
}
