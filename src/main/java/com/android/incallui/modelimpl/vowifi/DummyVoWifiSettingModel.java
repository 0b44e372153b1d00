/*
 * Empty VoWifiSettingModel with no members of its own; VoWifiSettingRepository hands one to its
 * base class constructor.
 */
package com.android.incallui.modelimpl.vowifi;

import com.android.incallui.model.vowifi.VoWifiSettingModel;

public class DummyVoWifiSettingModel implements VoWifiSettingModel {}
