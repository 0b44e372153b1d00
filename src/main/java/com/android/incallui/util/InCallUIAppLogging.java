/*
 * Records in-call UI usage events for feature statistics. Every insertLog overload funnels into
 * the four-argument (app_id, feature, extra, value) form. That form always writes a debug log
 * line. Only when the "contextservice_enable_survey_mode" feature flag is on does it also pack the
 * fields into ContentValues and broadcast them to one named provider package. The nested Feature
 * class holds the short codes passed as feature, and Extra holds the readable strings passed as
 * extra.
 */
package com.android.incallui.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;

public class InCallUIAppLogging {
    private static final String TAG = "InCallUIAppLogging";
    /**
     * Default app id used by every overload that doesn't take one, so events from the in-call UI
     * all share it unless a caller passes its own id to the four-argument form.
     */
    public static final String APPLOGGING_APP_ID = "com.android.incallui";

    /**
     * Logs a bare feature code under the default app id; extra and value are null, so any
     * broadcast carries only the app_id and feature keys.
     */
    public static void insertLog(Context context, String feature) {
        insertLog(APPLOGGING_APP_ID, feature, null, null);
    }

    /**
     * Same as the bare form plus an extra, typically one of the Extra strings such as
     * Extra.MUTE_ON, which ends up under the "extra" key.
     */
    public static void insertLog(Context context, String feature, String extra) {
        insertLog(APPLOGGING_APP_ID, feature, extra, null);
    }

    /**
     * Fullest Context-taking form: feature, extra and value all go through, still under the
     * default app id.
     */
    public static void insertLog(Context context, String feature, String extra, String value) {
        insertLog(APPLOGGING_APP_ID, feature, extra, value);
    }

    /**
     * Variant for callers that have no Context at hand; the context is resolved inside the
     * four-argument form anyway.
     */
    public static void insertLog(String feature, String extra) {
        insertLog(APPLOGGING_APP_ID, feature, extra, null);
    }

    /**
     * Shared sink for all overloads. It needs InCallApp.getInstance() to be ready, since the
     * broadcast's Context comes from that application instance rather than from a parameter.
     */
    public static void insertLog(String app_id, String feature, String extra, String value) {
        Context context = InCallApp.getInstance().getApplicationContext();
        // Without the survey-mode flag nothing is broadcast and the call reduces to the debug log
        // line at the end.
        if (InCallUIFeature.hasFeature("contextservice_enable_survey_mode")) {
            // Survey data is broadcast to the context provider
            ContentValues values = new ContentValues();
            values.put("app_id", app_id);
            values.put("feature", feature);
            Intent intent;
            // Null extra or value keys are left out of the ContentValues, not stored as null, so a
            // receiver sees only the keys that were actually given.
            if (extra != null)
                values.put("extra", extra);
            if (value != null)
                values.put("value", value);
            intent = new Intent();
            // The explicit action plus setPackage below restricts delivery to receivers inside
            // that one package; no other app can receive this broadcast.
            intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
            // The whole ContentValues travels as a single Parcelable extra named "data", so
            // receivers read all fields from that one extra.
            intent.putExtra("data", values);
            intent.setPackage("com.samsung.android.providers.context");
            context.sendBroadcast(intent);
        }
        // Runs whether or not survey mode is on; null fields print as the text "null" through
        // string concatenation.
        Log.d(TAG, "app_id = " + app_id + ", feature = " + feature + ", extra = " + extra
                + ", value = " + value);
    }

    /**
     * Four-letter event codes passed as the feature argument; the trailing comments name the
     * screen, view or button each code is logged for.
     */
    public static class Feature {
        public static final String END_SMART_CALL_BLOCK = "ENCB";// end incall screen block button
        public static final String END_SMART_CALL_REPORT = "ENCR";// end incall screen report button
        public static final String INCOMING_SMART_CALL = "INSC";// incoming screen count
        public static final String INCOMING_SMART_CALL_SPAM_LEVEL = "INSS";// incoming screen spam
                                                                           // category level
        public static final String INCOMING_WITHOUT_SMART_CALL_SPAM_LEVEL = "INWS";// incoming
                                                                                   // normal screen
                                                                                   // spam category
                                                                                   // level
        public static final String IDENTIFY_UNSAVED_NUMBERS = "IDUN";// user turns on the feature of
                                                                      // 'identify unsaved numbers'
                                                                      // in settings

        public static final String VOICE_END_CALL_BUTTON = "VOEB";// end voice call by pressing End
                                                                   // Call button
        public static final String VIDEO_END_CALL_BUTTON = "VIEB";// end video call by pressing End
                                                                   // Call button

        // Video Call
        public static final String DURING_VIDEO_CALL = "DVIC";// during video call
        public static final String MINI_DURING_VIDEO_CALL = "MDVT";// mini during video call
        public static final String DURING_VIDEO_MULTYPARTY = "DVIM";// during video multi call
        public static final String INCOMING_VIDEO_CALL_BUTTON = "IVIB";// incoming video button
        public static final String INCOMING_VIDEO_CALL_ANSWER = "IVIA";// incoming video answer
        public static final String INCOMING_VIDEO_CALL_DECLINE = "IVID";// incoming video decline

        // Voice Call
        public static final String DURING_VOICE_CALL_BUTTON = "DVOB";// during voice call
        public static final String MINI_DURING_VOICE_CALL = "MDVO";// mini during voice call
        public static final String MULTIPARTY_VOICE_CALL = "MPVC";// multiparty voice call
        public static final String OUTGOING_VIDEO_CALL_BUTTON = "OVIB";// outgoing video button
        public static final String OUTGOING_VOICE_CALL_BUTTON = "OVOB";// outgoing voice button

        // Popup View
        public static final String POPUP_OUTGOING_VOICE_CALL_BUTTON = "POVB";// popup outgoing voice
                                                                             // button
        public static final String POPUP_OUTGOING_VOICE_CALL_MAXIMIZE = "POVO";// popup outgoing
                                                                               // maximize
        public static final String POPUP_INCOMING_VOICE_CALL_MAXIMIZE = "PIVO";// popup incoming
                                                                               // maximize
        public static final String POPUP_INCOMING_VOICE_CALL_ANSWER = "PIVA";// popup incoming
                                                                             // answer
        public static final String POPUP_INCOMING_VOICE_CALL_DECLINE = "PIVD";// popup incoming
                                                                              // decline
        public static final String POPUP_DURING_VOICE_CALL = "PDVO";// popup during voice call

        // Cover View
        public static final String COVER_SVIEW_INCOMING_VOICE_CALL = "SIVO";// cover sview incoming
                                                                            // voice call
        public static final String COVER_SVIEW_OUTGOING_VOICE_CALL = "SOVO";// cover sview outgoing
                                                                            // voice call
        public static final String COVER_OTHER_INCOMING_VOICE_CALL = "OIVO";// cover other incoming
                                                                            // voice call
        public static final String COVER_OTHER_OUTGOING_VOICE_CALL = "OOVO";// cover other outgoing
                                                                            // voice call
        public static final String COVER_DURING_VOICE_CALL = "CDVO";// cover during voice call
        public static final String COVER_SVIEW_INCOMING_VIDEO_CALL = "SIVT";// cover sview incoming
                                                                            // video call
        public static final String COVER_OTHER_INCOMING_VIDEO_CALL = "OIVT";// cover other incoming
                                                                            // video call
        public static final String COVER_DURING_VIDEO_CALL = "CDVT";// cover during video call

        // etc
        public static final String MINI_INCOMING_CALL = "MICL";// mini incoming call
        public static final String MINI_OUTGOING_CALL = "MOCL";// mini outgoing call

        /**
         * Like the codes above, a four-letter code passed as the feature argument, but it carries
         * no trailing description here.
         */
        public static final String CALL_WITHOUT_SUGGEST_FROM_CARRIER_MATCHING = "CWCM";

        public static final String AUTO_MAKE_CALL_USE_CARRIER_MATCHING = "ACCM";
    }

    /**
     * Readable detail strings passed as the extra argument; they go into the broadcast and the
     * debug log exactly as written, so changing the text changes what is recorded.
     */
    public static class Extra {
        // Spam category level
        public static final String SPAMLEVEL_1 = "Spam level 1";

        /**
         * The three plain spam levels form a 1-to-3 series; the Accept, Reject and Reject Message
         * groups below repeat that series.
         */
        public static final String SPAMLEVEL_2 = "Spam level 2";

        public static final String SPAMLEVEL_3 = "Spam level 3";

        // Incoming Normal Screen Accept
        public static final String ACCEPT_SPAMLEVEL_1 = "Accept Spam level 1";
        /**
         * Each incoming-screen outcome group has one entry per spam level plus a "without Smart
         * Call" entry, so every outcome can be split by level.
         */
        public static final String ACCEPT_SPAMLEVEL_2 = "Accept Spam level 2";
        public static final String ACCEPT_SPAMLEVEL_3 = "Accept Spam level 3";
        public static final String ACCEPT_WITHOUT_SMART = "Accept without Smart Call";

        // Incoming Normal Screen Reject
        public static final String REJECT_SPAMLEVEL_1 = "Reject Spam level 1";
        public static final String REJECT_SPAMLEVEL_2 = "Reject Spam level 2";
        public static final String REJECT_SPAMLEVEL_3 = "Reject Spam level 3";
        public static final String REJECT_WITHOUT_SMART = "Reject without Smart Call";

        // Incoming Normal Screen Reject Messages
        public static final String REJECT_MESSAGE_SPAMLEVEL_1 = "Reject Message Spam level 1";
        /**
         * Reject Message entries parallel the Reject ones, keeping a reject that sends a message
         * apart from a plain reject.
         */
        public static final String REJECT_MESSAGE_SPAMLEVEL_2 = "Reject Message Spam level 2";
        public static final String REJECT_MESSAGE_SPAMLEVEL_3 = "Reject Message Spam level 3";
        public static final String REJECT_MESSAGE_WITHOUT_SMART = "Reject Message without Smart Call";

        // OnGoing Call Block Block Number
        public static final String BLOCK_NUMBER = "Block number";

        /**
         * The Block and Report groups start with a plain "number" entry followed by levels 2 and 3
         * only; neither group has a level 1 entry.
         */
        public static final String BLOCK_SPAMLEVEL_2 = "Block Spam level 2";

        public static final String BLOCK_SPAMLEVEL_3 = "Block Spam level 3";

        // OnGoing Call Report Category
        public static final String REPORT_NUMBER = "Report number";

        public static final String REPORT_SPAMLEVEL_2 = "Report Spam level 2";

        public static final String REPORT_SPAMLEVEL_3 = "Report Spam level 3";

        // Caller ID
        public static final String CALLERID = "Caller ID";

        // Video Call
        public static final String VIDEO_CALL = "Video call";
        /**
         * The answer variants separate answering as video from answering as voice.
         */
        public static final String ANSWER_VIDEO = "Answer video";
        public static final String ANSWER_VOICE = "Answer voice";
        public static final String UPDATE_CONTACT = "Update contact";

        // Voice Call
        public static final String VOICE_CALL = "Voice call";

        // Cover
        public static final String OPEN_COVER = "Open cover";
        public static final String HIDE = "Hide";

        // Common
        public static final String MESSAGE = "Message";
        /**
         * Toggle actions are split into on and off strings (mute, speaker, bluetooth, record,
         * extra volume), so each direction is recorded on its own.
         */
        public static final String MUTE_ON = "Mute on";
        public static final String MERGE = "Merge";
        public static final String MANAGE = "Manage";
        public static final String KEYPAD_SHOW = "Keypad show";
        public static final String DECLINE_MESSAGE = "Decline message";
        public static final String DECLINE_CUSTOM = "Decline custom";
        public static final String DECLINE = "Decline";
        public static final String ADD_CALL = "Add call";

        /**
         * Maximize, Swap and Hold continue the common call-control actions of the group above.
         */
        public static final String MAXIMIZE = "Maximize";
        public static final String SWAP = "Swap";
        public static final String HOLD = "Hold";

        public static final String MUTE_OFF = "Mute off";
        public static final String SPEAKER_ON = "Speaker on";
        public static final String SPEAKER_OFF = "Speaker off";

        public static final String ADD_TO_BLOCK_LIST = "Add to block list";

        public static final String VIEW_CONTACT = "View contact";
        public static final String ADD_TO_CONTACT = "Add to contact";

        public static final String OUTGOING_IMAGE = "Outgoing image";

        // MCW
        public static final String ONEWAY_VIDEO_CALL = "Oneway video call";
        public static final String TWOWAY_VIDEO_CALL = "Twoway video call";
        public static final String SPLIT = "Split";

        public static final String BLUETOOTH_ON = "Bluetooth on";
        public static final String BLUETOOTH_OFF = "Bluetooth off";
        public static final String RECORD_ON = "Record on";
        public static final String RECORD_OFF = "Record off";
        public static final String SWITCH = "Switch";
        public static final String EXTRA_VOLUME_ON = "Extra volume on";
        public static final String EXTRA_VOLUME_OFF = "Extra volume off";
        public static final String DROP = "Drop";
        public static final String RESUME = "Resume";
        public static final String DISMISS = "Dismiss";
        public static final String HIDE_ME = "Hide me";
        public static final String SHOW_ME = "Show me";
        public static final String KEYPAD_HIDE = "Keypad hide";
    }
}
