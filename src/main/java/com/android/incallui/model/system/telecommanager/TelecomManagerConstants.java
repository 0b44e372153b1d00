/*
 * Groups the int codes and string keys used around calls into nested holder classes, one per kind:
 * ringtone reasons, supplementary-service failures and notifications, RTT downgrade causes,
 * group-call types, connection modes, hands-free audio states, property and capability bit flags,
 * and the names of events and extras. Nothing here holds state or runs logic. Every member is a
 * compile-time constant, so code that uses one gets the value copied in when it is compiled and
 * must be rebuilt after a change. For the strings, the exact text is the key, not the constant
 * name.
 */
package com.android.incallui.model.system.telecommanager;

public class TelecomManagerConstants {

  /**
   * The private constructor keeps the holder from being instantiated; its members are reached
   * statically.
   */
  private TelecomManagerConstants() {}

  /**
   * Two distinct reason codes; a new reason needs a value other than 0 and 1 so the cases stay
   * distinguishable.
   */
  public static final class RingtoneReason {
    public static final int START_RINGTONE_REASON_DEFAULT = 0;
    public static final int START_RINGTONE_REASON_CALL_BACKGROUND = 1;

    private RingtoneReason() {}
  }

  /**
   * Failure codes run consecutively from 0 to 7, with 0 meaning none, so a plain int comparison or
   * switch tells the failed operation apart; a code outside 0 to 7 matches none of these
   * constants.
   */
  public static final class SuppServiceFailedEvent {
    public static final int SUPP_SERVICE_NONE = 0;
    public static final int SUPP_SERVICE_CONFERENCE_FAILED = 1;
    public static final int SUPP_SERVICE_RESUME_FAILED = 2;
    public static final int SUPP_SERVICE_HOLD_FAILED = 3;
    public static final int SUPP_SERVICE_TRANSFER_FAILED = 4;
    public static final int SUPP_SERVICE_SEPARATE_FAILED = 5;
    public static final int SUPP_SERVICE_SWITCH_FAILED = 6;
    public static final int SUPP_SERVICE_REJECT_FAILED = 7;

    private SuppServiceFailedEvent() {}
  }

  /**
   * Codes 0 to 4 with 0 as none; they overlap numerically with SuppServiceFailedEvent, so a bare
   * int does not show which of the two sets it came from.
   */
  public static final class SuppServiceEvent {
    public static final int SEM_SUPP_SERVICE_NONE = 0;
    public static final int SEM_SUPP_SERVICE_IS_HELD_BY_THE_OTHER_PARTY = 1;
    public static final int SEM_SUPP_SERVICE_IS_UNHELD_BY_THE_OTHER_PARTY = 2;
    public static final int SEM_SUPP_SERVICE_IS_CONF_PARTICIPANT = 3;
    public static final int SEM_SUPP_SERVICE_IS_FORWARDED_CALL = 4;

    private SuppServiceEvent() {}
  }

  /**
   * Here 0 is EVENT_RTT_AUTO_DOWNGRADED itself rather than a none value, so an int left at its
   * Java default of 0 compares equal to it.
   */
  public static final class RttEvent {
    public static final int EVENT_RTT_AUTO_DOWNGRADED = 0;
    public static final int EVENT_RTT_AUTO_DOWNGRADED_BY_HANDOVER = 1;
    public static final int EVENT_RTT_AUTO_DOWNGRADED_BY_MT_CONFERENCE = 2;
    public static final int EVENT_RTT_AUTO_DOWNGRADED_BY_NOT_AVAILABLE = 3;

    private RttEvent() {}
  }

  /**
   * 0 is the none type and 1 to 3 are specific types, so a value other than
   * SEM_GROUP_CALL_TYPE_NONE marks some group type.
   */
  public static final class GroupType {
    public static final int SEM_GROUP_CALL_TYPE_NONE = 0;
    public static final int SEM_GROUP_CALL_TYPE_SKT_3G = 1;
    public static final int SEM_GROUP_CALL_TYPE_SKT_4G = 2;
    public static final int SEM_GROUP_CALL_TYPE_LGT = 3;

    private GroupType() {}
  }

  /**
   * As an interface, its fields are implicitly public, static and final, and unlike the final
   * holder classes around it, it can also be implemented; its name matches the
   * SEM_EXTRA_CONNECTION_MODE key in CallExtra.
   */
  public interface ConnectionMode {
    int CONNECTION_MODE_DEFAULT = 0;
    int CONNECTION_MODE_HFP = 1;
    int CONNECTION_MODE_COMPANION = 2;
  }

  /**
   * NOT_DEFINED is -1, outside the 0 to 2 range of the named states, so it cannot be confused with
   * STATE_AUDIO_DISCONNECTED at 0; the name matches the HFP_AUDIO_CONNECTIVITY key in CallExtra.
   */
  public static final class HfpAudioConnectivity {
    public static final int NOT_DEFINED = -1;
    public static final int STATE_AUDIO_DISCONNECTED = 0;
    public static final int STATE_AUDIO_CONNECTING = 1;
    public static final int STATE_AUDIO_CONNECTED = 2;

    private HfpAudioConnectivity() {}
  }

  /**
   * Interface form again, so its single route constant is implicitly a public static final int.
   */
  public interface SemCallAudioState {
    int ROUTE_SAMSUNG_DEFAULT = 16;
  }

  /**
   * Each property flag takes one bit, so several can be OR-ed into one int and each tested with
   * AND; for example HIGH_DEF_PLUS_AUDIO | ASSISTED_DIALING_USED is 1 | 4 = 5, and 5 &
   * IS_DOWNGRADED_CONFERENCE is 5 & 2 = 0, so that flag reads as unset.
   */
  public static final class Property {
    public static final String SEM_EXTRA_PROPERTIES = "com.samsung.telephony.extra.PROPERTIES";

    /**
     * This private start marker equals the first public flag, 1 << 0; a new flag must take the
     * next free bit, 1 << 3, because two flags sharing a bit cannot be told apart.
     */
    private static final int SEM_PROPERTY_VALUE_START = 1 << 0;
    public static final int SEM_PROPERTY_HIGH_DEF_PLUS_AUDIO = 1 << 0;
    public static final int SEM_PROPERTY_IS_DOWNGRADED_CONFERENCE = 1 << 1;
    public static final int SEM_PROPERTY_ASSISTED_DIALING_USED = 1 << 2;

    private Property() {}
  }

  /**
   * Capabilities use the same one-bit scheme; for example GROUP_CALL | CALL_TRANSFER is 4 | 8 =
   * 12, and 12 & ROAMING_AREA is 12 & 2 = 0, so roaming is not set.
   */
  public static final class Capability {
    public static final String SEM_EXTRA_CAPABILITIES = "com.samsung.telephony.extra.CAPABILITIES";

    /**
     * The private marker sits at bit 0 (value 1), while the public capabilities start one bit
     * higher at 1 << 1, so bit 0 carries no public capability and the highest bit used is 1 << 6 =
     * 64.
     */
    private static final int SEM_CAPABILITY_VALUE_START = 1 << 0;
    public static final int SEM_CAPABILITY_ROAMING_AREA = 1 << 1;
    public static final int SEM_CAPABILITY_GROUP_CALL = 1 << 2;
    public static final int SEM_CAPABILITY_CALL_TRANSFER = 1 << 3;
    public static final int SEM_CAPABILITY_CONTROL_WAITINGCALL = 1 << 4;
    public static final int SEM_CAPABILITY_MERGE_WAITINGCALL = 1 << 5;
    public static final int SEM_CAPABILITY_SWAP_CDMA_CALL = 1 << 6;

    private Capability() {}
  }

  /**
   * Key names parallel the events in ConnectionEvent, for example the SUPP_SERVICE_FAILED_MSG key
   * beside SEM_EVENT_PHONE_SUPP_SERVICE_FAILED; the int codes in SuppServiceFailedEvent,
   * SuppServiceEvent and RttEvent share those names.
   */
  public static final class ConnectionEventExtra {
    public static final String SEM_EXTRA_PHONE_SUPP_SERVICE_FAILED_MSG =
        "com.samsung.telecom.extra.PHONE_SUPP_SERVICE_FAILED_MSG";
    public static final String SEM_EXTRA_RTT_AUTO_DOWNGRADED =
        "com.samsung.telecom.extra.RTT_AUTO_DOWNGRADED";
    public static final String SEM_EXTRA_SUPP_SERVICE_NOTIFICATION =
        "com.samsung.telecom.extra.SUPP_SERVICE_NOTIFICATION";
    public static final String SEM_EXTRA_IS_LINE_CTRL = "com.samsung.telecom.extra.IS_LINE_CTRL";
    public static final String SEM_EXTRA_IS_EMERGENCY_NUMBER_ON_CHANGED =
        "com.samsung.telecom.extra.IS_EMERGENCY_NUMBER_ON_CHANGED";

    private ConnectionEventExtra() {}
  }

  /**
   * The event texts mix three patterns, with CALL_EVENT_, with Call.EVENT_ and with event., so
   * each must be copied exactly rather than rewritten to a common form.
   */
  public static final class ConnectionEvent {
    public static final String SEM_EVENT_PHONE_SUPP_SERVICE_FAILED =
        "com.samsung.telecom.CALL_EVENT_PHONE_SUPP_SERVICE_FAILED";
    public static final String SEM_EVENT_RTT_AUTO_DOWNGRADED =
        "com.samsung.telecom.CALL_EVENT_RTT_AUTO_DOWNGRADED";
    public static final String SEM_EVENT_SUPP_SERVICE_NOTIFICATION =
        "com.samsung.telecom.CALL_EVENT_SUPP_SERVICE_NOTIFICATION";
    public static final String SEM_EVENT_EMERGENCY_NUMBER_CHANGED =
        "com.samsung.telecom.CALL_EVENT_EMERGENCY_NUMBER_CHANGED";
    public static final String SEM_EVENT_LINE_CTRL = "com.samsung.telecom.Call.EVENT_LINE_CTRL";
    public static final String SEM_EVENT_END_CALL = "com.samsung.telecom.Call.EVENT_END_CALL";
    public static final String SEM_EVENT_ANSWER_RINGING_CALL =
        "com.samsung.telecom.Call.EVENT_ANSWER_RINGING_CALL";
    public static final String SEM_EVENT_DISCONNECT_REQUEST_FAIL =
        "com.samsung.telecom.CALL_EVENT_DISCONNECT_REQUEST_FAIL";
    public static final String SEM_EVENT_CALL_CMC_SECONDARY_DEVICE_PULL =
        "com.samsung.telecom.event.CALL_SECONDARY_DEVICE_PULL";

    private ConnectionEvent() {}
  }

  /**
   * The two audio-switch events differ only in their last word, PHONE or WATCH, while the
   * pull-call event uses another prefix.
   */
  public static final class CallEvent {
    public static final String SWITCH_AUDIO_TO_PHONE =
        "com.samsung.android.clientconnection.SWITCH_AUDIO_TO_PHONE";
    public static final String SWITCH_AUDIO_TO_WATCH =
        "com.samsung.android.clientconnection.SWITCH_AUDIO_TO_WATCH";
    public static final String SEM_EVENT_CMC_PRIMARY_DEVICE_PULL_CALL =
        "com.samsung.telecom.CALL_EVENT_PULL_CALL";

    private CallEvent() {}
  }

  /**
   * EXTRA_SORT_ORDER alone uses the android.telecom.extra prefix; the others share a different
   * one, so the prefix tells the two groups apart.
   */
  public static final class PhoneAccountExtra {
    public static final String SEM_EXTRA_ICON_REQUIRE_TINT =
        "com.samsung.telecom.extra.ICON_REQUIRE_TINT";
    public static final String SEM_EXTRA_ALLOW_COEXISTENCE_ACCOUNT =
        "com.samsung.telecom.extra.CAN_COEXIST_ACCOUNT";
    public static final String SEM_EXTRA_CS_VIDEO_CALLING =
        "com.samsung.telecom.extra.CS_VIDEO_CALLING";
    public static final String SEM_EXTRA_PS_VIDEO_CALLING =
        "com.samsung.telecom.extra.PS_VIDEO_CALLING";
    public static final String SEM_EXTRA_CMC_PHONE_ACCOUNT =
        "com.samsung.telecom.extra.CMC_PHONE_ACCOUNT";
    public static final String SEM_EXTRA_SIM_PHONE_ACCOUNT =
        "com.samsung.telecom.extra.SIM_PHONE_ACCOUNT";
    public static final String EXTRA_SORT_ORDER = "android.telecom.extra.SORT_ORDER";

    private PhoneAccountExtra() {}
  }

  /**
   * These keys use five different text prefixes, so a constant's SEM_ or EXTRA_ name prefix does
   * not show its namespace; EXTRA_PHONE_ID, for one, is not under android.
   */
  public static final class CallExtra {
    public static final String EXTRA_OEM_CALL = "android.telephony.ims.extra.OEM_EXTRAS";
    public static final String SEM_EXTRA_TOUCH_STATE = "com.samsung.telecom.extra.TOUCH_STATE";
    public static final String SEM_EXTRA_CONNECTION_MODE =
        "com.samsung.android.clientconnection.CONNECTION_MODE";
    public static final String SEM_EXTRA_CALL_LOG_INFO = "com.samsung.telecom.extra.CALL_LOG_INFO";
    public static final String SEM_EXTRA_CALL_BACK_PHONE_ACCOUNT_HANDLE =
        "com.samsung.telecom.extra.CALL_BACK_PHONE_ACCOUNT_HANDLE";
    public static final String SEM_EXTRA_IS_RTT_DISABLED =
        "com.samsung.telecom.extra.IS_DISABLED_RTT";
    public static final String SEM_EXTRA_MULTI_NUMBER_SUB_ID =
        "com.samsung.telecom.extra.MULTI_NUMBER_SUB_ID";
    public static final String SEM_EXTRA_CMC_DEVICE_ID =
        "com.samsung.telephony.extra.CMC_DEVICE_ID";
    public static final String SEM_EXTRA_CMC_DEVICE_ID_BY_SD =
        "com.samsung.telephony.extra.CMC_DEVICE_ID_BY_SD";
    public static final String SEM_EXTRA_IS_GROUP_CALL = "com.samsung.telephony.extra.IS_GROUP_CALL";
    /**
     * This key's text repeats SEM_EXTRA_ inside the string, unlike SEM_EXTRA_IS_GROUP_CALL above
     * it, so it has to be copied as written; its name matches the GroupType constants.
     */
    public static final String SEM_EXTRA_GROUP_CALL_TYPE =
        "com.samsung.telephony.extra.SEM_EXTRA_GROUP_CALL_TYPE";
    public static final String SEM_EXTRA_IS_SINGLE_GROUP_CALL =
        "com.samsung.telephony.extra.SEM_EXTRA_IS_SINGLE_GROUP_CALL";
    public static final String SEM_EXTRA_AUDIO_RX_TRACK_ID =
        "com.samsung.telephony.extra.AUDIO_RX_TRACK_ID";
    public static final String SEM_EXTRA_START_VIDEO_CALL_WITHOUT_SPEAKER =
        "com.samsung.telecom.extra.START_VIDEO_CALL_WITHOUT_SPEAKER";
    /**
     * The constant name drops EXTRA_, but the text still contains .extra., so search by text
     * rather than by the name pattern.
     */
    public static final String SEM_ORIGINAL_HANDLE = "com.samsung.telecom.extra.ORIGINAL_HANDLE";
    public static final String IS_LOCALLY_ANSWERED_CALL =
        "com.samsung.android.clientconnection.IS_LOCALLY_ANSWERED_CALL";
    public static final String EXTRA_CALL_COMPONENT_LABEL =
        "com.samsung.android.clientconnection.CALL_COMPONENT_LABEL";
    public static final String EXTRA_CALL_COMPONENT_ICON =
        "com.samsung.android.clientconnection.CALL_COMPONENT_ICON";
    public static final String EXTRA_IS_DUAL_HEADSET =
        "com.samsung.android.clientconnection.IS_DUAL_HEADSET";
    public static final String EXTRA_PHONE_ID = "com.samsung.android.clientconnection.PHONE_ID";
    public static final String EXTRA_CALL_TECHNOLOGY_TYPE =
        "android.telecom.extra.CALL_TECHNOLOGY_TYPE";
    /**
     * The constant name lacks EXTRA_ and its text reads BLUETOOTH_CLIENT_AUDIO_CONNECTIVITY; by
     * name it pairs with HfpAudioConnectivity.
     */
    public static final String HFP_AUDIO_CONNECTIVITY =
        "com.samsung.android.clientconnection.BLUETOOTH_CLIENT_AUDIO_CONNECTIVITY";

    private CallExtra() {}
  }

  /**
   * The two intent keys come from different prefixes, one for contacts and one for telecom.
   */
  public static final class IntentExtra {
    public static final String SEM_INTENT_EXTRA_USER_SELECTED_CONTACT_ID =
        "com.samsung.android.contact.extra.USER_SELECTED_CONTACT_ID";
    public static final String SEM_INTENT_EXTRA_RAD_ORIGINAL_NUMBER =
        "com.samsung.telecom.extra.RAD_ORIGINAL_NUMBER";

    private IntentExtra() {}
  }

  /**
   * These keys share an incallui extra prefix, which none of the call or connection keys above
   * use.
   */
  public static final class CallUiExtra {
    public static final String EXTRA_ANSWER_WITH_SPEAKER =
        "com.samsung.incallui.extra.ANSWER_WITH_SPEAKER";
    public static final String EXTRA_RESTART_CALL_WITH_VIDEO_STATE =
        "com.samsung.incallui.extra.RESTART_CALL_WITH_VIDEO_STATE";
    public static final String EXTRA_END_ACTIVE_ANSWER_BT_HF_COMMAND =
        "com.samsung.incallui.extra.END_ACTIVE_ANSWER_BT_HF_COMMAND";

    private CallUiExtra() {}
  }
}
