/*
 * Lets a component receive a RoamingAutoDialFeature through a setter and then report whether
 * roaming auto-dial applies.
 */
package com.android.incallui.model.feature;

import com.android.incallui.model.feature.function.RoamingAutoDialFeature;

public interface RequireRoamingAutoDialFeature {
  void setRoamingAutoDialFeature(RoamingAutoDialFeature provider);

  boolean isRoamingAutoDial();
}
