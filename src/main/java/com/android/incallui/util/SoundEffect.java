/*
 * Static helpers for the in-call audio controls: extra volume, mute, speaker and the wide-band
 * check. Extra volume is read from and written to the audio system through AudioManager parameter
 * strings. mIsLocalExtraVolOn caches the last known on or off value, so isUncertainExtraVolOn can
 * answer without querying again. canExtraVolOn gates both readers on the call to display and the
 * current route. toggleExtraVolume either flips the boost or, on routes where it cannot apply,
 * shows a toast giving the reason. All state is static and shared by every caller.
 */
package com.android.incallui.util;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.telecom.CallAudioState;
import android.widget.Toast;

import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallButtonUi;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.StringManager;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;

public class SoundEffect {
    /**
     * Written by turnOnExtraVol and by each parameter query, and read by isUncertainExtraVolOn.
     */
    private static boolean mIsLocalExtraVolOn;
    private static final String LOG_TAG = "SoundEffect";
    /**
     * One toast is reused for every message, so new text replaces the visible message instead of
     * queueing behind it. It is created lazily from the in-call activity.
     */
    private static Toast mToast;

    static {
        mIsLocalExtraVolOn = false;
    }

    /**
     * Allowed only for a call to display that is not in state 13, 6, 4 or 5, not on route
     * ROUTE_WIRED_HEADSET or ROUTE_BLUETOOTH, and with HAC off unless the route is ROUTE_SPEAKER.
     * The cache is reset only for the no-call and call-state refusals.
     */
    private static boolean canExtraVolOn() {
        boolean extraVolAllowed = false;
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        int audioMode;
        if (callToDisplay == null) {
            log("isExtraVolOn: alive call is not exist", true);
            mIsLocalExtraVolOn = false;
        } else if (callToDisplay.getState() == Call.State.CONNECTING || callToDisplay.getState() == Call.State.DIALING || callToDisplay.getState() == Call.State.INCOMING || callToDisplay.getState() == Call.State.CALL_WAITING) {
            log("isExtraVolOn: call is outgoing or incoming", true);
            mIsLocalExtraVolOn = false;
        } else {
            audioMode = AudioModeProvider.getInstance().getAudioMode();
            if (audioMode == CallAudioState.ROUTE_WIRED_HEADSET || audioMode == CallAudioState.ROUTE_BLUETOOTH) {
                log("isExtraVolOn: ROUTE_WIRED_HEADSET or ROUTE_BLUETOOTH", true);
            } else if (!isHacEnabled() || CallAudioState.ROUTE_SPEAKER == audioMode) {
                extraVolAllowed = true;
            } else {
                log("isExtraVolOn: isHacEnabled", true);
            }
        }
        return extraVolAllowed;
    }

    static void displayToast(int resId) {
        displayToast(InCallApp.getInstance().getString(resId));
    }

    static void displayToast(String message) {
        // The text is replaced if the toast exists. Otherwise a toast is made only when the
        // in-call activity exists, so with neither of them nothing is shown.
        if (mToast != null) {
            mToast.setText(message);
        } else {
            InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
            if (inCallActivity != null) {
                mToast = Toast.makeText(inCallActivity, message, Toast.LENGTH_SHORT);
            }
        }
        if (mToast != null) {
            mToast.show();
        }
    }

    public static boolean isExtraVolOn() {
        // The parameters are queried only after canExtraVolOn passes, and that query also
        // refreshes the cache.
        return canExtraVolOn() ? isExtraVolOnByParameters() : false;
    }

    private static boolean isExtraVolOnByParameters() {
        AudioManager audioManager = (AudioManager) InCallApp.getInstance().getSystemService("audio");
        String parameters = audioManager.getParameters("extraVolume");
        log("isExtraVolOn: extraButtonOn = " + parameters, true);
        boolean extraVolOn = false;
        // Both replies must contain true as a substring, and the second query is made only when
        // the first one does.
        if (parameters.contains("true")) {
            String soundPathParameters = audioManager.getParameters("audioParam;extraVolume");
            log("isExtraVolOn: isPossibleSoundPath = " + soundPathParameters, true);
            if (soundPathParameters.contains("true")) {
                extraVolOn = true;
            }
        }
        // The cache is updated on every query, and it drops to false when the first reply lacks
        // true.
        mIsLocalExtraVolOn = extraVolOn;
        return extraVolOn;
    }

    public static boolean isHacEnabled() {
        Context appContext = InCallApp.getInstance();
        // HAC counts as on only when the feature is present and the hearing_aid system setting is
        // non-zero. A missing setting reads as 0.
        return InCallUIFeature.hasFeature("hac_enable") && Settings.System.getInt(appContext.getContentResolver(), "hearing_aid", 0) != 0;
    }

    public static boolean isUncertainExtraVolOn() {
        if (canExtraVolOn()) {
            log("isUncertainExtraVolOn: " + mIsLocalExtraVolOn, true);
            // This uses the same gating as isExtraVolOn, but it returns the cached value without
            // querying the audio system.
            return mIsLocalExtraVolOn;
        }
        return false;
    }

    public static boolean isWBAmrMode() {
        // True when the wb_amr reply contains on as a substring.
        return ((AudioManager) InCallApp.getInstance().getSystemService("audio")).getParameters("wb_amr").contains("on");
    }

    private static void log(String msg, boolean userLoggable) {
        Log.d(LOG_TAG, msg, userLoggable);
    }

    /**
     * The headset check comes before HAC. ROUTE_BLUETOOTH shows the Bluetooth toast only when HAC
     * does not apply. Other routes show nothing.
     */
    public static void showExtraVolumeToast() {
        int audioMode = AudioModeProvider.getInstance().getAudioMode();
        if (audioMode == CallAudioState.ROUTE_WIRED_HEADSET) {
            InCallUtils.displayToast(R.string.incall_extra_volume_disabled_headset);
        } else if (!isHacEnabled() || audioMode == CallAudioState.ROUTE_SPEAKER) {
            if (audioMode == CallAudioState.ROUTE_BLUETOOTH) {
                InCallUtils.displayToast(R.string.incall_extra_volume_disabled_BT);
            }
        } else {
            InCallApp instance = InCallApp.getInstance();
            InCallUtils.displayToast(StringManager.getInstance().getStringId(instance, "incall_extra_volume_disabled_HAC"));
        }
    }

    public static void toggleExtraVolume() {
        int audioMode = AudioModeProvider.getInstance().getAudioMode();
        // A wired headset, or HAC on away from the speaker, shows the reason instead of toggling,
        // and Bluetooth likewise only gets a toast. For example, the earpiece with HAC off reaches
        // the toggle branch.
        if (audioMode == CallAudioState.ROUTE_WIRED_HEADSET || (isHacEnabled() && CallAudioState.ROUTE_SPEAKER != audioMode)) {
            showExtraVolumeToast();
        } else if (audioMode == CallAudioState.ROUTE_BLUETOOTH) {
            showExtraVolumeToast();
        } else {
            // The current state comes from isExtraVolOn, which returns false whenever
            // canExtraVolOn refuses, and in that case this call requests extra volume on.
            turnOnExtraVol(!isExtraVolOn());
            CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
            if (callButtonUi != null) {
                // The route is read again after the change and passed to the call button UI, if
                // that UI exists.
                callButtonUi.onAudioChanged(AudioModeProvider.getInstance().getAudioMode());
            }
        }
    }

    public static void toggleMute() {
        log("toggleMute()...", true);
        // Requests the opposite of the mute state last reported by AudioModeProvider.
        TelecomAdapter.getInstance().mute(!AudioModeProvider.getInstance().getMute());
    }

    public static void toggleSpeaker() {
        boolean speakerOn = true;
        log("toggleSpeaker()...", true);
        // speakerOn ends up true only when the current route is ROUTE_SPEAKER.
        if (CallAudioState.ROUTE_SPEAKER != AudioModeProvider.getInstance().getAudioMode()) {
            speakerOn = false;
        }
        // Leaving the speaker route is refused while the folder is closed, unless a wired headset
        // is on.
        if (!InCallUtils.isFolerClosed() || !speakerOn || SystemServiceUtils.isWiredHeadsetOn()) {
            // From the speaker the route goes to wired-or-earpiece, and from any other route it
            // goes to the speaker.
            TelecomAdapter.getInstance().setAudioRoute(speakerOn ? CallAudioState.ROUTE_WIRED_OR_EARPIECE : CallAudioState.ROUTE_SPEAKER);
        } else {
            InCallUtils.displayToast(R.string.open_folder_for_speakeroff);
        }
    }

    public static void turnOnExtraVol(boolean on) {
        log("turnOnExtraVol: " + on, true);
        ((AudioManager) InCallApp.getInstance().getSystemService("audio")).setParameters("extraVolume=" + on + ";");
        mIsLocalExtraVolOn = on;
    }
}
