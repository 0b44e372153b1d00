/*
 * Tracks whether the device is being worn, using a vendor wear-condition sensor. A single shared
 * instance is reached through getInstance. setUp registers it as the sensor listener,
 * onSensorChanged records each reading, and isOffBody reports the latest one. tearDown unregisters
 * it, so setUp must come first for readings to arrive.
 */
package com.android.incallui.common.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.android.incallui.common.logmodule.Logger;

public class OffBodyDetectorUtil implements SensorEventListener {

    private static final String TAG = "OffBodyDetectorUtil";
    /**
     * A first sensor value equal to this means the device is not worn; any other value counts as
     * worn.
     */
    private static final float OFF_BODY = 0.0F;
    // Vendor sensor type reporting whether the device is worn
    private static final int SENSOR_TYPE_WEARING_CONDITION = 69659;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Holds the latest reading and stays false until the first sensor event arrives.
     */
    private boolean mIsOffBody;

    public static OffBodyDetectorUtil getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    /**
     * The instance is built only when getInstance first loads this holder, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class SingleTonHolder {
        private static final OffBodyDetectorUtil INSTANCE = new OffBodyDetectorUtil();
    }

    public void setUp(Context context) {
        Logger.dbg(TAG, "setUp");
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            // Passing true asks for the wake-up variant of the sensor.
            mSensor = mSensorManager
                    .getDefaultSensor(SENSOR_TYPE_WEARING_CONDITION, true);
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
            // Flushing asks the sensor to deliver its pending events now, so the stored state
            // reflects the current wear condition soon after setUp.
            mSensorManager.flush(this);
        }
    }

    public boolean isOffBody() {
        return mIsOffBody;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For example, values[0] of 0.0 gives true and 1.0 gives false.
        boolean isOffBody = sensorEvent.values[0] == OFF_BODY;
        Logger.dbg(TAG, "onSensorChanged, isOffBody : " + isOffBody);
        mIsOffBody = isOffBody;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void tearDown() {
        Logger.dbg(TAG, "tearDown");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mSensor);
            // Clearing the manager makes a repeated tearDown do nothing.
            mSensorManager = null;
        }
    }
}
