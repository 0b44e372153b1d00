/*
 * Turns the screen on by briefly taking a wake lock that is created once per instance.
 */
package com.android.incallui.modelimpl.system.powermanager;

import android.os.PowerManager;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.system.powermanager.PowerManagerModel;

public class PowerManagerModelImpl implements PowerManagerModel {
    private static final String TAG = "SCallUI:PowerManagerModelImpl";

    private final PowerManager.WakeLock mWakeLock;
    private static final long WAKE_LOCK_TIME_OUT = 1000;

    public PowerManagerModelImpl(PowerManager powerManager) {
        // ACQUIRE_CAUSES_WAKEUP makes the acquire itself turn the screen on, so the lock does not
        // need to be held.
        mWakeLock = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
    }

    @Override
    public void forceWakeUpScreen() {
        Logger.dbg(TAG, "forceWakeUpScreen");
        // The timeout in milliseconds bounds the hold even if the release that follows were never
        // reached.
        mWakeLock.acquire(WAKE_LOCK_TIME_OUT);
        mWakeLock.release();
    }
}
