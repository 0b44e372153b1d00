package com.android.incallui.util;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.telecom.CallAudioState;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.InCallApp;
import com.android.incallui.TelecomAdapter;

/**
 * The call's audio route as Telecom reports it, the volume stream that goes with it, and
 * whether calls are being forwarded to an accessory.
 */
public class AudioUtils {

    private static boolean sCallForwardingState = false;

    /**
     * The current CallAudioState route.
     */
    public static int getAudioMode() {
        return AudioModeProvider.getInstance().getAudioMode();
    }

    public static boolean isAudioMode(int mode) {
        return getAudioMode() == mode;
    }

    /**
     * Asks Telecom to move the call's audio to the given CallAudioState route.
     */
    public static void setAudioMode(int mode) {
        TelecomAdapter.getInstance().setAudioRoute(mode);
    }

    /**
     * The volume stream of the call: the Bluetooth one while audio goes to a headset.
     */
    public static int getAudioStream() {
        return getAudioMode() == CallAudioState.ROUTE_BLUETOOTH
                ? AudioManager.STREAM_BLUETOOTH_SCO : AudioManager.STREAM_VOICE_CALL;
    }

    /**
     * Whether the device has an earpiece (receiver) to play calls on.
     */
    public static boolean hasReceiver() {
        AudioManager audioManager = (AudioManager) InCallApp.getInstance()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCallForwardingState() {
        return sCallForwardingState;
    }

    public static void setCallForwardingState(boolean forwarding) {
        sCallForwardingState = forwarding;
    }
}
