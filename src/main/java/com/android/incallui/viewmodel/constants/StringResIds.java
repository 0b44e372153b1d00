/*
 * Groups string resource ids for call-screen labels, with helpers that resolve a label through
 * SystemRepositoryUtils and turn a missing string into an empty one.
 */
package com.android.incallui.viewmodel.constants;

import com.android.incallui.model.common.SystemRepositoryUtils;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.R;

public class StringResIds {
  /**
   * Zero stands for "no resource"; SessionNotificationRes.EMPTY uses it.
   */
  public final static int UNKNOWN = 0;

  public enum SessionNotificationRes {
    EMPTY(UNKNOWN);

    public final int resId;
    SessionNotificationRes(int resId) {
      this.resId = resId;
    }
  }

  public enum CallerNameLabelRes {
    EMERGENCY(R.string.emergency_call_dialog_number_for_display),
    CONFERENCE(R.string.secConferenceCallName);

    public final int resId;

    CallerNameLabelRes(int resId) {
      this.resId = resId;
    }

    /**
     * Maps a null lookup to "", so callers never receive null.
     */
    public String getString(SystemDataSource systemDataSource) {
      String name = SystemRepositoryUtils.getString(systemDataSource, resId);
      return name == null ? "" : name;
    }
  }

  public enum PhoneNumberLabelRes {
    EMPTY(R.string.unknown),
    RESTRICTED(R.string.private_num),
    RESTRICTED_CDMA(R.string.private_num_cdma),
    /**
     * Inside this enum UNKNOWN names this constant, not the outer int; it and EMPTY resolve to the
     * same string resource.
     */
    UNKNOWN(R.string.unknown),
    UNKNOWN_CDMA(R.string.unknown_cdma),
    PAYPHONE(R.string.payphone),
    CONFERENCE(R.string.secConferenceCallLabel),
    GROUP_CALL(R.string.group_voice_call),
    GROUP_VIDEO_CALL(R.string.group_video_call);

    public final int resId;

    PhoneNumberLabelRes(int resId) {
      this.resId = resId;
    }

    public String getString(SystemDataSource systemDataSource) {
      String name = SystemRepositoryUtils.getString(systemDataSource, resId);
      return name == null ? "" : name;
    }
  }
}
