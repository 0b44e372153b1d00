/*
 * Each time the call, audio route, orientation, dialpad, keyboard or call screen changes, this
 * decides whether to hold or release the proximity screen-off wake lock. The listener callbacks
 * and public setters store their input in fields and then call updateProximitySensorMode. That
 * method reads all of this state together with the current audio route, then either acquires the
 * lock or releases it. The lock exists only when the device supports that wake lock level, so
 * every lock method checks for null first. tearDown stops audio updates and the accelerometer and
 * releases the lock at once, so it is the last call on an instance.
 */
package com.android.incallui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.telecom.CallAudioState;

import com.android.incallui.InCallPresenter.InCallState;

/**
 * Turns the screen off while the phone is held to the ear during a call: it holds the proximity
 * wake lock while a call is up on the earpiece, the dialpad and the call screen's share views are
 * closed, no keyboard is open and the phone does not lie flat.
 */
public class ProximitySensor implements AccelerometerListener.OrientationListener,
        InCallPresenter.InCallStateListener, AudioModeProvider.AudioModeListener {

    private static final String TAG = ProximitySensor.class.getSimpleName();

    private final PowerManager mPowerManager;
    private final PowerManager.WakeLock mProximityWakeLock;
    private final AudioModeProvider mAudioModeProvider;
    private final AccelerometerListener mAccelerometerListener;
    private int mOrientation = AccelerometerListener.ORIENTATION_UNKNOWN;
    private boolean mIsPhoneOffhook = false;
    private boolean mDialpadVisible = false;
    private boolean mIsHardKeyboardOpen = false;
    private boolean mFromRcsShare = false;

    public ProximitySensor(Context context, AudioModeProvider audioModeProvider,
            AccelerometerListener accelerometerListener) {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // On devices without this wake lock level, mProximityWakeLock stays null and every acquire
        // or release below does nothing.
        if (mPowerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            mProximityWakeLock = mPowerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        } else {
            mProximityWakeLock = null;
        }
        Log.d(this, "onCreate: mProximityWakeLock: " + mProximityWakeLock);

        mAccelerometerListener = accelerometerListener;
        // This only registers for orientation callbacks. The accelerometer itself is switched on
        // later, in onStateChange, and only while the phone is off-hook.
        mAccelerometerListener.setListener(this);
        mAudioModeProvider = audioModeProvider;
        mAudioModeProvider.addListener(this);
    }

    public void tearDown() {
        mAudioModeProvider.removeListener(this);
        mAccelerometerListener.enable(false);
        // Passing true releases the lock without waiting for the phone to leave the ear, so the
        // screen comes back at once.
        turnOffProximitySensor(true);
    }

    @Override
    public void orientationChanged(int orientation) {
        mOrientation = orientation;
        updateProximitySensorMode();
    }

    /**
     * A call that is up (incoming calls excepted) takes the phone off-hook.
     */
    @Override
    public void onStateChange(InCallState oldState, InCallState newState, CallList callList) {
        // Only INCALL, OUTGOING and PENDING_OUTGOING count as off-hook. Any other state, such as
        // no call, leads to a release of the lock.
        boolean isOffhook = InCallState.INCALL == newState || InCallState.OUTGOING == newState
                || InCallState.PENDING_OUTGOING == newState;
        if (isOffhook != mIsPhoneOffhook) {
            mIsPhoneOffhook = isOffhook;
            // The orientation from before the change is dropped. Unknown is not horizontal, so a
            // phone that lay flat earlier does not keep the screen on until the accelerometer
            // reports again.
            mOrientation = AccelerometerListener.ORIENTATION_UNKNOWN;
            mAccelerometerListener.enable(mIsPhoneOffhook);
            updateProximitySensorMode();
        }
    }

    @Override
    public void onSupportedAudioMode(int modeMask) {
    }

    @Override
    public void onMute(boolean muted) {
    }

    @Override
    public void onAudioMode(int audioMode) {
        updateProximitySensorMode();
    }

    public void onDialpadVisible(boolean visible) {
        mDialpadVisible = visible;
        updateProximitySensorMode();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // HARDKEYBOARDHIDDEN_NO means a hardware keyboard is out. That sets screenOnImmediately,
        // which keeps the lock released.
        mIsHardKeyboardOpen = newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
        updateProximitySensorMode();
    }

    public void onInCallShowing(boolean showing) {
        updateProximitySensorMode();
    }

    /**
     * True while the call screen's RCS share view is up instead of the call.
     */
    public void setFromRcsShare(boolean fromRcsShare) {
        // This is only stored. It takes effect at the next update, for example through
        // forceUpdateProximitySensorMode.
        mFromRcsShare = fromRcsShare;
    }

    public void forceUpdateProximitySensorMode() {
        updateProximitySensorMode();
    }

    /**
     * Whether the proximity sensor holds the screen off now.
     */
    public boolean isScreenReallyOff() {
        // The lock can be held while the screen is still on, for example with the phone away from
        // the ear, so both conditions are needed.
        return isHeldProximityWakeLock() && !mPowerManager.isInteractive();
    }

    public boolean isDisplayOn() {
        return mPowerManager.isInteractive();
    }

    public boolean isHeldProximityWakeLock() {
        return mProximityWakeLock != null && mProximityWakeLock.isHeld();
    }

    public void turnOnProximitySensor() {
        if (mProximityWakeLock != null && !mProximityWakeLock.isHeld()) {
            Log.i(this, "Acquiring proximity wake lock");
            mProximityWakeLock.acquire();
        }
    }

    /**
     * Lets the screen come on again; with screenOnImmediately false it waits until the phone
     * leaves the ear.
     */
    public void turnOffProximitySensor(boolean screenOnImmediately) {
        if (mProximityWakeLock != null && mProximityWakeLock.isHeld()) {
            Log.i(this, "Releasing proximity wake lock");
            // Flag 0 lets the screen turn on at once. RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY keeps it
            // off until nothing is near the sensor.
            int flags = screenOnImmediately ? 0
                    : PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY;
            mProximityWakeLock.release(flags);
        }
    }

    /**
     * This is synchronized so that two callers cannot interleave reading the state with acquiring
     * or releasing the lock.
     */
    private synchronized void updateProximitySensorMode() {
        int audioMode = mAudioModeProvider.getAudioMode();
        // Only the earpiece and wired headset routes count as on-ear. Any other route, such as the
        // speaker, sets screenOnImmediately.
        boolean onEarpiece = audioMode == CallAudioState.ROUTE_EARPIECE
                || audioMode == CallAudioState.ROUTE_WIRED_HEADSET;
        boolean horizontal = mOrientation == AccelerometerListener.ORIENTATION_HORIZONTAL;
        // Example: earpiece route, no keyboard, dialpad closed and an upright phone give false, so
        // an off-hook call acquires the lock. Opening the dialpad flips this to true, and the lock
        // is released at once.
        boolean screenOnImmediately = !onEarpiece || mIsHardKeyboardOpen || mDialpadVisible
                || horizontal;
        Log.d(this, "updateProximitySensorMode: offhook=" + mIsPhoneOffhook
                + ", audioMode=" + audioMode
                + ", dialpad=" + mDialpadVisible + ", keyboard=" + mIsHardKeyboardOpen
                + ", horizontal=" + horizontal + ", rcsShare=" + mFromRcsShare);

        // An RCS share view, or InCallUISystemDB refusing the sensor, releases the lock. The
        // release waits for no proximity only when screenOnImmediately is false, for example when
        // a call on the earpiece has just ended.
        if (mIsPhoneOffhook && !screenOnImmediately && !mFromRcsShare
                && InCallUISystemDB.canUseProximitySensor()) {
            turnOnProximitySensor();
        } else {
            turnOffProximitySensor(screenOnImmediately);
        }
    }
}
