/*
 * Supplies VoWifi setting models, either overall or for a given phone id, as a Maybe. The defaults
 * emit nothing, so an implementation must override them to return a value.
 */
package com.android.incallui.model.vowifi;

import com.android.incallui.model.cache.Cacheable;

import io.reactivex.Maybe;

public interface VoWifiSettingDataSource extends Cacheable<Integer> {

  default Maybe<VoWifiSettingModel> getVoWifiSettingModel() {
    return Maybe.empty();
  }

  default Maybe<VoWifiSettingModel> getVoWifiSettingModel(int phoneId) {
    return Maybe.empty();
  }
}
