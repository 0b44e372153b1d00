/*
 * Groups int constants for call state, PD call type and device type into holder classes that
 * cannot be instantiated.
 */
package com.android.incallui.model.call;

public final class CallCmcConstants {
  /**
   * The private constructor, like those of the nested classes, keeps these classes as pure
   * constant holders.
   */
  private CallCmcConstants() {
  }

  public static final class State {
    private State() {}

    public static final int IDLE = 0;
    public static final int ACTIVE = 1;
    public static final int HOLDING = 2;
    public static final int DIALING = 3;
    public static final int ALERTING = 4;
    public static final int INCOMING = 5;
    public static final int WAITING = 6;
    public static final int DISCONNECTED = 7;
    public static final int DISCONNECTING = 8;
    /**
     * INVALID is negative, so it cannot collide with any real state, which run from 0 to 8.
     */
    public static final int INVALID = -1;
  }

  public static final class PdCallType {
    private PdCallType() {}

    /**
     * NONE is 0 here and in Type below, so an unset int field reads as "none".
     */
    public static final int NONE = 0;
    public static final int CONFERENCE = 1;
  }

  public static final class Type {
    private Type() {}

    public static final int NONE = 0;
    public static final int PRIMARY_DEVICE = 1;
    public static final int SECONDARY_DEVICE = 2;
  }
}
