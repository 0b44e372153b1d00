/*
 * Tracks call-info change flags as bits of one int mask, with add, remove, has and clear on an
 * instance and static helpers that test and print any mask. Each CallInfoIds constant is a
 * distinct single bit, so flags combine by OR without overlap.
 */
package com.android.incallui.model.call;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CallInfoChecker {
  /**
   * Starts empty, because NONE is 0.
   */
  private int mInfo = CallInfoIds.NONE;

  /**
   * Returns this so calls chain: add(CALL_STATE).add(VIDEO_PROFILE) sets 4 | 32 = 36.
   */
  public CallInfoChecker add(int info) {
    mInfo |= info;
    return this;
  }

  /**
   * Clears only the given bits; removing bits that are not set leaves the mask unchanged.
   */
  public void remove(int info) {
    mInfo &= (~info);
  }

  public boolean has(int info) {
    return has(mInfo, info);
  }

  public void clear() {
    mInfo = CallInfoIds.NONE;
  }

  public String toString() {
    return maskToString(mInfo);
  }

  /**
   * Evaluates to 1 | 4 | 32 | 128 | 256 | 512 = 933, leaving out the external flow update, parent
   * and children state, video provider and emergency number bits.
   */
  @CallInfoIds
  public static int getInitialMask() {
    return CallInfoIds.CALL_FLOW_UPDATE
        | CallInfoIds.CALL_STATE
        | CallInfoIds.VIDEO_PROFILE | CallInfoIds.CALL_DETAILS
        | CallInfoIds.CONFERENCE_DETAILS | CallInfoIds.CALL_EXTRAS;
  };

  /**
   * Appends names in fixed bit order, each followed by ", " including the last; for example 36
   * gives "call_state, video_profile, ", and a mask with no known bit gives "none".
   */
  public static String maskToString(@CallInfoIds int info) {
    String result = "";
    if (has(info, CallInfoIds.CALL_FLOW_UPDATE)) {
      result += "call_flow_update, ";
    }
    if (has(info, CallInfoIds.CALL_FLOW_UPDATE_EXTERNAL)) {
      result += "call_flow_update_external, ";
    }
    if (has(info, CallInfoIds.CALL_STATE)) {
      result += "call_state, ";
    }
    if (has(info, CallInfoIds.PARENT_STATE)) {
      result += "parent_state, ";
    }
    if (has(info, CallInfoIds.CHILDREN_STATE)) {
      result += "children_state, ";
    }
    if (has(info, CallInfoIds.VIDEO_PROFILE)) {
      result += "video_profile, ";
    }
    if (has(info, CallInfoIds.VIDEO_PROVIDER)) {
      result += "video_provider, ";
    }
    if (has(info, CallInfoIds.CALL_DETAILS)) {
      result += "call_details, ";
    }
    if (has(info, CallInfoIds.CONFERENCE_DETAILS)) {
      result += "conference_details, ";
    }
    if (has(info, CallInfoIds.CALL_EXTRAS)) {
      result += "call_extras, ";
    }
    if (has(info, CallInfoIds.EMERGENCY_NUMBER)) {
      result += "emergency_number, ";
    }
    if (TextUtils.isEmpty(result)) {
      return "none";
    }
    return result;
  }

  /**
   * Needs every bit of property to be set: has(36, 4 | 32) is true, but has(4, 36) is false, and
   * has(x, NONE) is always true because x & 0 equals 0.
   */
  public static boolean has(@CallInfoIds int info, @CallInfoIds int property) {
    return (info & property) == property;
  }

  /**
   * With SOURCE retention the annotation is dropped from class files, so it only marks int
   * parameters and returns in source.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface CallInfoIds {
    int NONE = 0;
    int CALL_FLOW_UPDATE = 1 << 0;
    int CALL_FLOW_UPDATE_EXTERNAL = 1 << 1;
    int CALL_STATE = 1 << 2;
    int PARENT_STATE = 1 << 3;
    int CHILDREN_STATE = 1 << 4;
    int VIDEO_PROFILE = 1 << 5;
    int VIDEO_PROVIDER = 1 << 6;
    int CALL_DETAILS = 1 << 7;
    int CONFERENCE_DETAILS = 1 << 8;
    int CALL_EXTRAS = 1 << 9;
    int EMERGENCY_NUMBER = 1 << 10;
  }
}
