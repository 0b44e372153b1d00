package com.android.incallui.model.sim;

/** Interface of runtime sim features, like icon delta and unidirectional pause. */
public abstract class RuntimeSimFeature {

  /**
   * @param feature feature identity.
   * @return true if sim supports feature.
   */
  public abstract boolean hasFeature(FeatureIds feature);

  /**
   * @return the identity of icon res needed to replace hd icon.
   */
  public abstract IconDeltaIds getIconDeltaIdForHdIcon();

  /** IDs of features. */
  public enum FeatureIds {
    /**
     * Callers compare constants by identity; appending new ones at the end keeps existing
     * ordinal() values unchanged.
     */
    ICON_DELTA_HD,
    UNIDIRECTIONAL_PAUSE,
    UNSUPPORT_3G,
  }

  /** IDs of icon deltas. */
  public enum IconDeltaIds {
    NONE,
    NO_ICON,
    ICON_CN_CU_ONLY,
  }
}
