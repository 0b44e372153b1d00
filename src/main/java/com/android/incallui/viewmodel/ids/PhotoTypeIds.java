/*
 * Gives each photo type a stable integer ID, kept separate from the ordinal, and converts back
 * from it.
 */
package com.android.incallui.viewmodel.ids;

/** PhotoTypeIds */
public enum PhotoTypeIds {
  UNKNOWN(0),
  PHOTO(1),
  NO_PHOTO(2),
  CONFERENCE(3),
  EMERGENCY(4),
  SPAM_CALL(5),

  SMART_CALL_SAFE(6),
  SMART_CALL_SAFE_UNKNOWN(7),
  SMART_CALL_SPAM(8),
  SMART_CALL_SCAM_OR_FRAUD(9),

  ATT_CALL_PROTECT_SAFE(10),
  ATT_CALL_PROTECT_SPAM(11),

  WHOWHO_RELAX(12),
  WHOWHO_SPAM(13),
  WHOWHO_NO_PHOTO(14),
  WHOWHO_SHARING_INFORMATION(15),

  YELLOW_PAGE(16),
  YELLOW_PAGE_PHOTO(17);

  private final int mId;

  private PhotoTypeIds(int id) {
    this.mId = id;
  }

  public int getId() {
    return this.mId;
  }

  /**
   * Unmatched IDs, such as -1 or 18, map to UNKNOWN, so fromId never returns null.
   */
  public static PhotoTypeIds fromId(int id) {
    for (PhotoTypeIds type : PhotoTypeIds.values()) {
      if (type.getId() == id) return type;
    }
    return UNKNOWN;
  }

  /**
   * NO_PHOTO counts as invalid alongside UNKNOWN, unlike in isUnknown.
   */
  public boolean isInvalid() {
    return this == UNKNOWN || this == NO_PHOTO;
  }

  public boolean isUnknown() {
    return this == UNKNOWN;
  }
}
