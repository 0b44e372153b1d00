package com.android.incallui;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Host fix: the device's audio parameters take one "key=value" pair without the closing ';'
 * (bike mode, answer memo), which Robolectric's shadow refuses; they are recorded the same way.
 * A key without a value reads as "", as on the device.
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }

    /** The device answers "" for a key it holds no value of; Robolectric's shadow null. */
    @Implementation
    @Override
    protected String getParameters(String keys) {
        String value = super.getParameters(keys);
        return value == null ? "" : value;
    }
}
