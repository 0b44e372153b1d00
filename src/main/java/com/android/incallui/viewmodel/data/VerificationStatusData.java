/*
 * Immutable pair of the caller verification text and the STIR/SHAKEN flag, both set once in the
 * constructor, with equality over both fields and a toString that prints both.
 */
package com.android.incallui.viewmodel.data;

import java.util.Objects;

/**
 * The caller verification (STIR/SHAKEN) text of the call card and whether it is shown.
 */
public class VerificationStatusData {

  /**
   * May be null; equals and toString both accept that.
   */
  private final String mVerStatData;
  private final boolean mIsStirShaken;

  public VerificationStatusData(String verStatData, boolean isStirShaken) {
    mVerStatData = verStatData;
    mIsStirShaken = isStirShaken;
  }

  public String getVerStatData() {
    return mVerStatData;
  }

  public boolean getIsStirShaken() {
    return mIsStirShaken;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof VerificationStatusData) {
      VerificationStatusData data = (VerificationStatusData) object;
      // Two null texts count as equal through Objects.equals.
      return mIsStirShaken == data.getIsStirShaken()
          && Objects.equals(mVerStatData, data.getVerStatData());
    }
    return super.equals(object);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + "@" + Integer.toHexString(hashCode())
        + ", mVerStatData: " + mVerStatData
        + ", mIsStirShaken: " + mIsStirShaken;
  }
}
