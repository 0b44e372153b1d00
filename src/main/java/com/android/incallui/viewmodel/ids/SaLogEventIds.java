package com.android.incallui.viewmodel.ids;

/**
 * Ids used by SA logging APIs to log the event details.
 *
 * <p>E.g: When a SA is called to log event, it receives event details as string parameters. Instead
 * of hard coding on second parameter (event), this can be used.
 */
public class SaLogEventIds {

  /**
   * Codes are not in numeric order, and CALL0008 to CALL0010 and others are not assigned here.
   * Check a code is free before adding one.
   */
  public static final String ACCEPT = "CALL0001";
  public static final String REJECT = "CALL0002";
  public static final String SEND_DECLINE_MESSAGE = "CALL0003";
  public static final String VOLUME = "CALL0004";
  public static final String MUTE = "CALL0005";
  public static final String MORE = "CALL0006";
  public static final String END = "CALL0007";
  public static final String BLUETOOTH_AUDIO = "CALL0011";
  public static final String KEYPAD = "CALL0012";
  public static final String SWAP = "CALL0013";
  public static final String SWITCH_TO_PHONE = "CALL0014";
  /**
   * END and END_CALL are separate events with different codes.
   */
  public static final String END_CALL = "CALL0030";
  public static final String PULL = "CALL0029";
  public static final String BLOCK_NUMBER = "CALL0031";
  public static final String START_RTT_CALL = "CALL0027";
  public static final String RTT_INPUT_MODE = "CALL0026";
  public static final String EMPTY = "";

  private SaLogEventIds() {}
}
