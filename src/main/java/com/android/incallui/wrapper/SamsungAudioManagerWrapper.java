/*
 * Reads the hidden isRemoteSubmixOn flag of AudioManager through a Method resolved once at class
 * load. It returns false when the method is absent or when the call throws.
 */
package com.android.incallui.wrapper;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class SamsungAudioManagerWrapper {
    private static final String TAG = "SamsungAudioManagerWrapper";

    private static Method sMethodIsRemoteSubmixOn = ReflectUtil.getMethod(
            AudioManager.class, "isRemoteSubmixOn");

    public static boolean isRemoteSubmixOn(AudioManager audioManager) {
        boolean result = false;
        try {
            result = (boolean) sMethodIsRemoteSubmixOn.invoke(audioManager);
        } catch (Exception e) {
            Log.e(TAG, "isRemoteSubmixOn: " + e);
        }

        return result;
    }
}
