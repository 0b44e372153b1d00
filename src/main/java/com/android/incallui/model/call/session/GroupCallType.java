/*
 * Maps integer group-call type values to constants; findGroupCallType matches on the type field
 * and returns INVALID for any unmatched value, such as 7.
 */
package com.android.incallui.model.call.session;

import java.util.Arrays;

public enum GroupCallType {

  INVALID(0),
  SKT_3G(1),
  SKT_4G(2),
  LGU(3);

  public final int type;

  GroupCallType(int type) {
    this.type = type;
  }

  public static GroupCallType findGroupCallType(int type) {
    return Arrays.stream(GroupCallType.values())
        .filter(it -> it.type == type)
        .findFirst()
        .orElse(INVALID);
  }
}
