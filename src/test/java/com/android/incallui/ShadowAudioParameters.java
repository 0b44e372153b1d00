package com.android.incallui;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Host fix: the device's audio parameters take one "key=value" pair without the closing ';'
 * (bike mode, answer memo), which Robolectric's shadow refuses; they are recorded the same way.
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
