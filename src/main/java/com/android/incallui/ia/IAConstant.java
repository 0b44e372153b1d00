/*
 * Holds string constants for state IDs, NLG names, parameter names, values and attributes. It also
 * maps state IDs to "Call_N" codes. toString matches with String.equals through a switch, so a
 * null argument throws NullPointerException. Unknown IDs return null, and so do the first four
 * state IDs, which only break. The nested NlgParam classes group names, values and attributes, and
 * several of them repeat the text of the top-level constants.
 */
package com.android.incallui.ia;

public class IAConstant {

    /**
     * IA state Id
     */
    public static final String IA_STATE_ID_CROSS_MESSAGE_CONVERSATION_VIEW_SHARE =
            "CrossMessagesConversationViewShare";
    public static final String IA_STATE_ID_NO_CALL = "NoCall";
    public static final String IA_STATE_ID_INCOMING_CALL = "IncomingCall";
    public static final String IA_STATE_ID_OUTGOING_CALL = "OutgoingCall";
    public static final String IA_STATE_ID_REJECT_WITH_MSG = "RejectCallWithMessage";
    public static final String IA_STATE_ID_BLOCK_SMART_CALL = "BlockSmartCall";
    public static final String IA_STATE_ID_REPORT_SMART_CALL = "ReportSmartCall";
    public static final String IA_STATE_ID_ACCEPT_VOICE_CALL = "VoiceCallAccept";
    public static final String IA_STATE_ID_REJECT_CALL = "CallReject";
    public static final String IA_STATE_ID_ACCEPT_CALL = "CallAccept";
    public static final String IA_STATE_ID_REMINDER_ON = "ReminderOn";
    public static final String IA_STATE_ID_REMINDER_OFF = "ReminderOff";
    public static final String IA_STATE_ID_ACCEPT_VOICE_CALL_SPEAKER_ON =
            "CallAcceptSpeakerOn";
    public static final String IA_STATE_ID_SHOW_REMINDER = "ShowReminder";
    public static final String IA_STATE_ID_SHOW_AGIF = "ShowAGIF";
    /**
     * Holds the same text, "DeclinceCallWithRecentAGIF", as
     * NlgParam.Name.DECLINE_CALL_WITH_RECENT_AGIF.
     */
    public static final String IA_STATE_ID_DECLINE_CALL_WITH_RECENT_AGIF =
            "DeclinceCallWithRecentAGIF";
    public static final String IA_STATE_ID_SPEAKER_CONTROL = "SpeakerControl";


    /**
     * IA NLG name
     */
    public static final String IA_NLG_NAME_INCOMING_CALL = "IncomingCallNumber";

    /**
     * common Attribute
     */
    public static final String IA_NLG_ATT_EXIST = "Exist";

    /**
     * Maps a state ID to its code. For example, "RejectCallWithMessage" returns "Call_49" and
     * "SpeakerControl" returns "Call_500".
     */
    public static String toString(String stateId) {
        switch (stateId) {
            // These four cases break out of the switch and reach the final return null, the same
            // as an unrecognised ID.
            case IA_STATE_ID_CROSS_MESSAGE_CONVERSATION_VIEW_SHARE:

                break;
            case IA_STATE_ID_NO_CALL:

                break;
            case IA_STATE_ID_INCOMING_CALL:

                break;
            case IA_STATE_ID_OUTGOING_CALL:

                break;
            case IA_STATE_ID_REJECT_WITH_MSG:

                // Codes are not consecutive, for example 51 then 54 and 56 then 103, so each must
                // be read from its own case.
                return "Call_49";
            case IA_STATE_ID_BLOCK_SMART_CALL:

                return "Call_50";
            case IA_STATE_ID_REPORT_SMART_CALL:

                return "Call_51";
            case IA_STATE_ID_ACCEPT_VOICE_CALL:

                return "Call_54";
            case IA_STATE_ID_REJECT_CALL:

                return "Call_55";
            case IA_STATE_ID_ACCEPT_CALL:

                return "Call_56";
            case IA_STATE_ID_REMINDER_ON:

                return "Call_103";
            case IA_STATE_ID_REMINDER_OFF:

                return "Call_104";
            case IA_STATE_ID_ACCEPT_VOICE_CALL_SPEAKER_ON:

                return "Call_118";
            case IA_STATE_ID_SHOW_REMINDER:

                return "Call_128";
            case IA_STATE_ID_SHOW_AGIF:

                return "Call_130";
            case IA_STATE_ID_DECLINE_CALL_WITH_RECENT_AGIF:

                return "Call_131";
            case IA_STATE_ID_SPEAKER_CONTROL:

                return "Call_500";
        }
        // Reached by the four breaking cases and by any ID not listed.
        return null;
    }

    public static class NlgParam {
        public static class Name {
            /**
             * The text matches IA_STATE_ID_INCOMING_CALL, and the next two lines' names are
             * separate values.
             */
            public static final String INCOMING_CALL = "IncomingCall";
            public static final String SMART_CALL = "SmartCall";
            public static final String UNSAVED_NUMBER = "UnsavedNumber";
            public static final String MORE_SPAM_SCORE2 = "MoreSpamScore2";
            public static final String DECLINE_CALL_WITH_RECENT_AGIF =
                    "DeclinceCallWithRecentAGIF";
            /**
             * These two entries share their text with IA_STATE_ID_REMINDER_ON and
             * IA_STATE_ID_REMINDER_OFF.
             */
            public static final String REMINDER_ON = "ReminderOn";
            public static final String REMINDER_OFF = "ReminderOff";
            public static final String THIRD_PARTY_CALL_APP = "3rdPartyCallApp";
        }

        public static class Value {
            /**
             * "Off" starts with a capital letter while "yes" and "no" are lower case, so string
             * equality on them is case-sensitive.
             */
            public static final String OFF = "Off";
            public static final String YES = "yes";
            public static final String NO = "no";
        }

        public static class Attribute {
            /**
             * Holds the same text as the top-level IA_NLG_ATT_EXIST.
             */
            public static final String EXIST = "Exist";
            public static final String VALID = "Valid";
            public static final String ALREADY_SET = "AlreadySet";
            public static final String VALUE = "Value";
        }
    }

    /**
     * Value to StateID
     */
    public static class StateId {
        /**
         * These values are not handled by toString and map to null there.
         */
        public static final String SMART_CALL_SPAM = "SmartCallSpam";
        public static final String SMART_CALL_REPORT = "SmartCallReport";
    }
}
