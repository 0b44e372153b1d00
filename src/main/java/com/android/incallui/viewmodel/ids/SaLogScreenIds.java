package com.android.incallui.viewmodel.ids;

/**
 * Ids used by SA logging APIs to log the screen details.
 *
 * <p>E.g: When a SA is called to log screen, it receives screen details as string parameters.
 * Instead of hard coding on one parameter (first parameter), this can be used.
 */
public class SaLogScreenIds {

  /**
   * Screen codes use three digits, except DURING_CALL_REMOTE_COMPANION, which uses four.
   * DURING_CALL is CALL002 and OUTGOING_CALL is CALL003.
   */
  public static final String INCOMING_CALL = "CALL001";
  public static final String OUTGOING_CALL = "CALL003";
  public static final String DURING_CALL = "CALL002";
  public static final String DURING_CALL_REMOTE_COMPANION = "CALL0013";
  public static final String MORE_OPTIONS = "CALL004";
  public static final String END_CALL = "CALL005";

  private SaLogScreenIds() {}
}
