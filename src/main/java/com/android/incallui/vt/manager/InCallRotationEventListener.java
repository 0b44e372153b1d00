/*
 * Tracks the device rotation during a call and reports each change through the abstract
 * onRotationChanged. onUiShowing picks one of two sources: a DisplayManager listener that follows
 * the display's rotation while the UI is showing and auto-rotation is on, or an
 * OrientationEventListener that maps raw sensor angles to rotations when a feature flag allows it.
 * Only one source is active at a time. mRotation holds the last rotation reported, and
 * notifyRotationChanged filters out repeats. The ril.ims.rotation system property mirrors the
 * auto-rotation setting.
 */
package com.android.incallui.vt.manager;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;

public abstract class InCallRotationEventListener {
    /**
     * With these values, BOUNDARY is 45, and the ANGLE_ROTATION constants are 90 for ROTATION_270,
     * 180 for ROTATION_180 and 270 for ROTATION_90, since the sensor angle grows opposite to the
     * display rotation.
     */
    private static final int RANGE = 90;
    private static final int MAX_ANGLE = 360;
    private static final int THRESHOLD = 70;
    private static final int BOUNDARY = RANGE / 2;
    private static final int ANGLE_ROTATION_270 = RANGE * 1;
    private static final int ANGLE_ROTATION_180 = RANGE * 2;
    private static final int ANGLE_ROTATION_90 = RANGE * 3;

    private Context mContext = null;
    protected int mOrientation = -1;
    protected int mRotation = -1;

    private OrientationEventListener mOrientationEventListener = null;
    private InCallDisplayListener mDisplayListener = null;

    public InCallRotationEventListener(Context context) {
        VideoCallLog.rotation("InCallRotationEventListener - Created");
        mContext = context;
        // Writes the auto-rotation setting to the property at creation, as
        // setAutoRotationSystemProperty does.
        SemSystemProperties.set("ril.ims.rotation", isEnabledAutoRotation() ? "true" : "false");
    }

    private void disableDisplayListener() {
        if (mDisplayListener != null) {
            VideoCallLog.rotation("InCallRotationEventListener - disableDisplayListener");

            DisplayManager displayManager =
                    (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            displayManager.unregisterDisplayListener(mDisplayListener);
            mDisplayListener = null;
        }
    }

    private void disableOrientationEventListener() {
        if (mOrientationEventListener != null) {
            VideoCallLog.rotation("InCallRotationEventListener - disableOrientationEventListener");
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
    }

    private void enableDisplayListener() {
        if (mDisplayListener == null) {
            VideoCallLog.rotation(
                    "InCallRotationEventListener - setDisplayType :  enableDisplayListener");

            // The current display rotation is reported before the listener exists, so a rotation
            // in place before registration is not missed.
            notifyRotationChanged(getDisplayRotation());

            mDisplayListener = new InCallDisplayListener();

            DisplayManager displayManager =
                    (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            displayManager.registerDisplayListener(mDisplayListener, null);
        }
    }

    private void enableOrientationEventListener() {
        if (mOrientationEventListener == null) {
            VideoCallLog.rotation(
                    "InCallRotationEventListener - setSensorType : enableOrientationEventListener");

            // A rotation of -1 would send onChanged to its default case and force ROTATION_0, so a
            // real display rotation is loaded first.
            if (mRotation < 0) {
                resetDeviceRotatoin();
            }

            mOrientationEventListener = new OrientationEventListener(mContext) {
                @Override
                public void onOrientationChanged(int orientation) {
                    onChanged(orientation);
                }
            };
            mOrientationEventListener.enable();
        }
    }

    /**
     * Returns one of the Surface.ROTATION_ constants, and ROTATION_0 when there is no default
     * display.
     */
    private int getDisplayRotation() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        return display != null ? display.getRotation() : Surface.ROTATION_0;
    }

    // Maps a sensor orientation angle to a display rotation, with hysteresis around the current one.
    private void onChanged(int orientation) {
        // Starting from the current rotation means an angle that matches no range keeps the
        // rotation unchanged.
        int rotation = mRotation;

        // An angle of -1, the listener's unknown orientation, reports nothing and keeps the
        // rotation.
        if (orientation == -1) {
            mOrientation = -1;
        } else {
            switch (mRotation) {
                // Leaving ROTATION_0 needs a 70 degree tilt: 200 to 290 gives 90, 70 to 160 gives
                // 270, and 160 to 200 gives 180, while anything up to 70 or from 290 stays at 0.
                case Surface.ROTATION_0:
                    if (ANGLE_ROTATION_90 - THRESHOLD < orientation
                            && orientation < ANGLE_ROTATION_90 + (RANGE - THRESHOLD)) {
                        rotation = Surface.ROTATION_90;

                    } else if (ANGLE_ROTATION_270 - (RANGE - THRESHOLD) < orientation
                            && orientation < ANGLE_ROTATION_270 + THRESHOLD) {
                        rotation = Surface.ROTATION_270;

                    } else if (ANGLE_ROTATION_180 - BOUNDARY < orientation
                            && orientation < ANGLE_ROTATION_180 + BOUNDARY) {
                        rotation = Surface.ROTATION_180;
                    }

                    break;

                // From ROTATION_90, below 70 or above 340 gives 0, 110 to 200 gives 180, and 70 to
                // 110 gives 270; angles from 200 to 340 stay at 90.
                case Surface.ROTATION_90:
                    if (orientation < THRESHOLD
                            || MAX_ANGLE - (RANGE - THRESHOLD) < orientation) {
                        rotation = Surface.ROTATION_0;

                    } else if (ANGLE_ROTATION_180 - THRESHOLD < orientation
                            && orientation < ANGLE_ROTATION_180 + (RANGE - THRESHOLD)) {
                        rotation = Surface.ROTATION_180;

                    } else if (ANGLE_ROTATION_270 - BOUNDARY < orientation
                            && orientation < ANGLE_ROTATION_270 + BOUNDARY) {
                        rotation = Surface.ROTATION_270;
                    }

                    break;

                // From ROTATION_180, 250 to 340 gives 90, 20 to 110 gives 270, and the rest below
                // 45 or above 315 gives 0; angles from 110 to 250 stay at 180.
                case Surface.ROTATION_180:
                    if (ANGLE_ROTATION_90 - (RANGE - THRESHOLD) < orientation
                            && orientation < ANGLE_ROTATION_90 + THRESHOLD) {
                        rotation = Surface.ROTATION_90;

                    } else if (ANGLE_ROTATION_270 - THRESHOLD < orientation
                            && orientation < ANGLE_ROTATION_270 + (RANGE - THRESHOLD)) {
                        rotation = Surface.ROTATION_270;

                    } else if (orientation < BOUNDARY
                            || MAX_ANGLE - BOUNDARY < orientation) {
                        rotation = Surface.ROTATION_0;
                    }

                    break;

                // From ROTATION_270, below 20 or above 290 gives 0, 160 to 250 gives 180, and 250
                // to 290 gives 90; angles from 20 to 160 stay at 270.
                case Surface.ROTATION_270:
                    if (orientation < RANGE - THRESHOLD
                            || MAX_ANGLE - THRESHOLD < orientation) {
                        rotation = Surface.ROTATION_0;

                    } else if (ANGLE_ROTATION_180 - (RANGE - THRESHOLD) < orientation
                            && orientation < ANGLE_ROTATION_180 + THRESHOLD) {
                        rotation = Surface.ROTATION_180;

                    } else if (ANGLE_ROTATION_90 - BOUNDARY < orientation
                            && orientation < ANGLE_ROTATION_90 + BOUNDARY) {
                        rotation = Surface.ROTATION_90;
                    }

                    break;

                // Reached when no rotation is known yet, such as -1, and assumes upright.
                default:
                    rotation = Surface.ROTATION_0;
                    break;
            }

            // Called for every known angle; notifyRotationChanged drops the call when the rotation
            // has not changed. For example, angle 120 turns ROTATION_0 into 270 and ROTATION_90
            // into 180, but leaves 180 and 270 as they are.
            notifyRotationChanged(rotation);
        }
    }

    /**
     * The sensor listener is removed before the display listener is added, so the two sources
     * never run together; each enable step does nothing if it is already enabled.
     */
    private void setDisplayType() {
        disableOrientationEventListener();
        enableDisplayListener();
    }

    private void setSensorType() {
        disableDisplayListener();
        enableOrientationEventListener();
    }

    public void disable() {
        disableDisplayListener();
        disableOrientationEventListener();
    }

    public int getDeviceRotation() {
        return mRotation;
    }

    public boolean isDisplayType() {
        return mDisplayListener != null;
    }

    public boolean isEnabled() {
        return isSensorType() || isDisplayType();
    }

    /**
     * Reads the system auto-rotate setting, treating a missing value as off.
     */
    public boolean isEnabledAutoRotation() {
        return Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) != 0;
    }

    public boolean isSensorType() {
        return mOrientationEventListener != null;
    }

    /**
     * Rotation is read again from the default display whatever displayId changed.
     */
    class InCallDisplayListener implements DisplayManager.DisplayListener {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            notifyRotationChanged(getDisplayRotation());
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    }

    /**
     * Logs every call but tells the subclass only when the rotation differs from the last one
     * stored.
     */
    public void notifyRotationChanged(int rotation) {
        VideoCallLog.rotation("InCallRotationEventListener - notifyRotationChanged : "
                + mRotation + " -> " + rotation);

        if (rotation != mRotation) {
            mRotation = rotation;
            onRotationChanged(mRotation);
        }
    }

    public abstract void onRotationChanged(int rotation);

    /**
     * Display tracking wins when the UI is showing and auto-rotation is on; otherwise sensor
     * tracking is used if the feature flag allows it; otherwise both sources are stopped.
     */
    public void onUiShowing(boolean isShowing) {
        boolean isDisplayType = false;
        boolean isSensorType = false;
        isDisplayType = (isShowing && isEnabledAutoRotation());

        isSensorType = (!isDisplayType
                && VideoCallFeature.Floating.ROTATION_TYPE_ACCELEROMETER);

        if (isDisplayType) {
            setDisplayType();
        } else if (isSensorType) {
            setSensorType();
        } else {
            if (isEnabled()) {
                disable();
            }
            // Reports the display rotation even when it has not changed, because
            // resetDeviceRotatoin calls onRotationChanged directly.
            resetDeviceRotatoin();
        }
    }

    /**
     * Refreshes the property, loads the display rotation into mRotation and reports it without the
     * change check in notifyRotationChanged.
     */
    public void resetDeviceRotatoin() {
        setAutoRotationSystemProperty();
        mRotation = getDisplayRotation();
        onRotationChanged(mRotation);
    }

    public void setAutoRotationSystemProperty() {
        SemSystemProperties.set("ril.ims.rotation", isEnabledAutoRotation() ? "true" : "false");
    }
}
