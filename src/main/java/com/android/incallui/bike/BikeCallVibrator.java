/*
 * Starts and stops a haptic pattern on the system Vibrator through a short-lived worker thread,
 * with one shared instance handed out by getInstance. startVibration creates and starts a
 * VibratorThread only when none exists, and that thread issues a single semVibrate request through
 * reflection and then returns. stopVibration and setBikeCallVibratorUri end it through stopThread,
 * which clears the thread's flag and cancels the Vibrator. The stored URI is only logged, and
 * setting a new one restarts the vibration when the personal_vibration feature is on.
 */
package com.android.incallui.bike;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import android.media.AudioAttributes;
import com.android.incallui.wrapper.ReflectUtil;

public class BikeCallVibrator {
    private static final String LOG_TAG = "BikeCallVibrator";
    private static BikeCallVibrator sInstance = null;
    private Uri mBikeCallVibratorUri;
    private Vibrator mVibrator;
    /**
     * Non-null from startVibration until stopVibration; isVibrating reports this field, not
     * whether the hardware is still vibrating.
     */
    private VibratorThread mVibratorThread;

    private class VibratorThread extends Thread {
        /**
         * Read once in run: if stopThread has already cleared it, no vibration is requested.
         */
        private boolean mContinueVibrating;

        private VibratorThread() {
            this.mContinueVibrating = true;
        }

        public void stopThread() {
            BikeCallVibrator.log("stopThread : mContinueVibrating :" + this.mContinueVibrating);
            this.mContinueVibrating = false;
            BikeCallVibrator.this.mVibrator.cancel();
        }

        public void run() {
            BikeCallVibrator.log("mBikeCallVibratorUri : " + BikeCallVibrator.this.mBikeCallVibratorUri);
            if (BikeCallVibrator.this.mVibrator != null) {
                BikeCallVibrator.log("mContinueVibrating : " + this.mContinueVibrating);
                if (this.mContinueVibrating) {
                    // The device's haptic pattern 50035 at its strongest magnitude, where the
                    // device has the call.
                    Class magnitudeTypes = ReflectUtil.classForName(
                            "android.os.Vibrator$SemMagnitudeTypes");
                    // When the magnitude enum class cannot be loaded on the device, no vibration
                    // is requested at all.
                    if (magnitudeTypes != null) {
                        ReflectUtil.invoke(BikeCallVibrator.this.mVibrator,
                                ReflectUtil.getMethod(Vibrator.class, "semVibrate", int.class,
                                        int.class, AudioAttributes.class, magnitudeTypes),
                                50035, 0, null, Enum.valueOf(magnitudeTypes, "TYPE_MAX"));
                    }
                }
                // The thread ends right after issuing the request; stopping relies on stopThread
                // or stopVibration cancelling the Vibrator.
                return;
            }
            BikeCallVibrator.log("mVibrator == null : ");
        }
    }

    public BikeCallVibrator(Context context) {
        this.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The first Context's Vibrator is kept for every later call; the constructor is public too, so
     * separate instances can also be created.
     */
    public static BikeCallVibrator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BikeCallVibrator(context);
        }
        return sInstance;
    }

    private boolean getVibrateWhenRinging(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return false;
        }
        boolean enabled = true;
        // The setting defaults to 0 when absent, so the result is true only when the device has a
        // vibrator and the value is stored as non-zero.
        if (Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0) == 0) {
            enabled = false;
        }
        return enabled;
    }

    private static void log(String msg) {
        Log.d("BikeCallVibrator", msg);
    }

    private void log(String msg, boolean throwAway) {
        Log.d("BikeCallVibrator", msg, throwAway);
    }

    public boolean isVibrating() {
        boolean vibrating;
        synchronized (this) {
            vibrating = this.mVibratorThread != null;
        }
        return vibrating;
    }

    public void setBikeCallVibratorUri(Uri uri) {
        // Compares by reference, so a different Uri object with the same value still counts as a
        // change and is stored.
        if (uri != null && this.mBikeCallVibratorUri != uri) {
            log("setBikeCallVibratorUri uri :" + uri);
            this.mBikeCallVibratorUri = uri;
            // Restarts only when a thread exists: the old one is stopped and discarded, and a new
            // thread issues the pattern again.
            if (InCallUIFeature.hasFeature("personal_vibration") && isVibrating()) {
                this.mVibratorThread.stopThread();
                this.mVibratorThread = null;
                this.mVibrator.cancel();
                this.mVibratorThread = new VibratorThread();
                log("- re-starting vibrator...", true);
                this.mVibratorThread.start();
            }
        }
    }

    public void startVibration() {
        // A call while a thread exists does nothing, so repeated starts do not issue extra
        // requests.
        if (this.mVibratorThread == null) {
            this.mVibratorThread = new VibratorThread();
            log("- starting vibrator...", true);
            this.mVibratorThread.start();
        }
    }

    public void stopVibration() {
        if (isVibrating()) {
            log("- stopVibration: cleaning up vibrator thread...", true);
            this.mVibratorThread.stopThread();
            this.mVibratorThread = null;
            this.mBikeCallVibratorUri = null;
            return;
        }
        // Without a thread the URI is still cleared and the Vibrator is cancelled anyway.
        if (this.mBikeCallVibratorUri != null) {
            log("- stopVibration mBikeCallVibratorUri : ", true);
            this.mBikeCallVibratorUri = null;
        }
        this.mVibrator.cancel();
        log("- stopVibration isVibrating is null ", true);
    }
}
