package com.samsung.android.view.interpolator;

import android.view.animation.PathInterpolator;

/**
 * <p> This interpolator provide easy-in easy-out feature. </p>
 * The curve of the animation is slow at the beginning and the end but rapid at the middle.
 */
public class SoftEaseInOut extends PathInterpolator {
    /**
     * <p>This constructor is same as PathInterpolator(0.33f, 0f, 0.4f, 1f). </p>
     *
     */
    public SoftEaseInOut() {
        // An x2 of 0.4 is below the mirrored 0.67, so deceleration starts earlier and lasts longer
        // than acceleration.
        super(0.33f, 0, 0.4f, 1.0f);
    }
}
