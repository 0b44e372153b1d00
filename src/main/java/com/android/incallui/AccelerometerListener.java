/*
 * Tells from accelerometer readings whether the phone lies flat or stands up, and passes each
 * change to one listener. Each sensor event becomes a tilt angle between the screen's normal and
 * the measured acceleration, and is sorted as vertical or horizontal at VERTICAL_ANGLE. Only a
 * change of orientation reaches setOrientation's listener. enable(true) registers for events and
 * resets the state to unknown, so the first reading after it is always reported. With no sensor
 * manager or no accelerometer, enable does nothing and no orientation is ever reported.
 */
package com.android.incallui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells from the accelerometer whether the phone lies flat (horizontal) or stands up (vertical),
 * so that the proximity sensor is not used while the phone lies on a table.
 */
public class AccelerometerListener {

    public static final int ORIENTATION_UNKNOWN = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_HORIZONTAL = 2;

    // The phone counts as vertical once it is tilted more than this many degrees from flat.
    private static final double VERTICAL_ANGLE = 50.0;

    public interface OrientationListener {
        void orientationChanged(int orientation);
    }

    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private OrientationListener mListener;
    private int mOrientation = ORIENTATION_UNKNOWN;

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            double x = event.values[0];
            double y = event.values[1];
            double z = event.values[2];
            double length = Math.sqrt(x * x + y * y + z * z);
            // A zero vector would make abs(z) / length NaN, and since NaN > 50 is false the
            // reading would count as horizontal; it is skipped instead.
            if (length == 0) {
                return;
            }
            // abs(z) folds face-up and face-down into 0 to 90 degrees. Flat on a table (0, 0, 9.8)
            // gives acos(1) = 0, horizontal; held upright (0, 9.8, 0) gives acos(0) = 90,
            // vertical; at 45 degrees (0, 6.93, 6.93) it gives 45, still horizontal because it is
            // not above 50.
            double tilt = Math.toDegrees(Math.acos(Math.abs(z) / length));
            setOrientation(tilt > VERTICAL_ANGLE ? ORIENTATION_VERTICAL : ORIENTATION_HORIZONTAL);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public AccelerometerListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when there is no sensor manager or no accelerometer; enable checks this and then
        // does nothing.
        mSensor = mSensorManager == null ? null
                : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setListener(OrientationListener listener) {
        mListener = listener;
    }

    public void enable(boolean enable) {
        if (mSensor == null) {
            return;
        }
        if (enable) {
            // Without this reset, a first reading equal to the last one before disabling would not
            // be passed on, and the listener would not learn the orientation.
            mOrientation = ORIENTATION_UNKNOWN;
            mSensorManager.registerListener(mSensorListener, mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    private void setOrientation(int orientation) {
        // Events keep arriving at SENSOR_DELAY_NORMAL, but the listener hears only of changes.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            Log.d(this, "orientation: " + (orientation == ORIENTATION_HORIZONTAL
                    ? "horizontal" : "vertical"));
            if (mListener != null) {
                mListener.orientationChanged(orientation);
            }
        }
    }
}
